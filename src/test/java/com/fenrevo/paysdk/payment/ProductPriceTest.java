/*
 * Sets a product list with per-way prices, pays for gem60 and picks PayPal in the select dialog.
 * It then checks that the server's first Paycheck/generate line carries PayPal's price 30 rather
 * than Google Play's 32, along with pay_type 3 and the product id.
 */
package com.fenrevo.paysdk.payment;

import static com.fenrevo.paysdk.payment.PayScreens.*;
import static org.junit.Assert.assertTrue;

import com.teco.kp.R;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/** After HcSdk.initProductList an order carries the price of its product and pay way. */
@RunWith(RobolectricTestRunner.class)
public class ProductPriceTest {

    @Test
    public void orderCarriesThePriceForItsPayWay() throws Exception {
        startLoggedIn();
        HcSdk.initProductList("[{\"productId\":\"gem60\",\"prices\":{\"googlepay\":32,\"paypal\":30}},"
                + "{\"productId\":\"gem90\",\"prices\":{\"paypal\":45}}]");
        payWays("googlepay", "paypal");
        pay("gem60");
        paySelect().getView().findViewById(R.id.btn_paypal).performClick();
        until(() -> SdkServer.log().stream().anyMatch(l -> l.contains("Paycheck/generate")));
        String order = SdkServer.log().stream().filter(l -> l.contains("Paycheck/generate")).findFirst().get();
        // The trailing commas keep, for example, price=30 from matching price=300.
        assertTrue(order, order.contains("price=30,") && order.contains("pay_type=3,") && order.contains("product_id=gem60,"));
    }
}
