/*
 * Checks that HcSdk.initProductList gives PayManager each product's price per pay way, and that a
 * pay way or product missing from the list gives 0.
 */
package com.fenrevo.open;

import static org.junit.Assert.assertEquals;

import com.fenrevo.paysdk.payment.PayManager;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HcSdk.initProductList: the price per product and pay way that PayManager gives an order. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    @Test
    public void pricesPerProductAndPayWay() throws Exception {
        Game.start();
        HcSdk.initProductList("[{\"productId\":\"gem60\",\"prices\":{\"googlepay\":30,\"mycard\":150,\"apple\":9}},"
                + "{\"productId\":\"card30\",\"prices\":{\"paypal\":5}}]");
        Game.idle();
        PayManager pay = PayManager.getInstance();
        assertEquals(30, pay.getPriceForProduct("gem60", 1));
        assertEquals(150, pay.getPriceForProduct("gem60", 4));
        // gem60 lists no price for pay way 3, while card30 does (5), so 0 here means a missing pay
        // way.
        assertEquals(0, pay.getPriceForProduct("gem60", 3));
        assertEquals(5, pay.getPriceForProduct("card30", 3));
        // An unknown product also gives 0.
        assertEquals(0, pay.getPriceForProduct("gem90", 1));
    }
}
