package com.fenrevo.paysdk.payment;

import static com.fenrevo.paysdk.payment.PayScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.fenrevo.paysdk.model.ApiUrls;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.cocos2dx.lua.EngineCalls;

/**
 * A paid purchase the server could not check stays unconsumed; it is taken up again when the
 * product list is set, or when the same product is bought again.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPendingPurchaseTest {

    @Test
    public void uncheckedPurchaseIsTakenUpByProductListThenByBuyingAgain() throws Exception {
        startLoggedIn();
        setPaid(BillingClient.class, true);
        payWays("googlepay");
        for (int i = 0; i < 2; i++) {
            pay("gem90");
            ApiUrls.setBaseUrl("http://localhost:1"); // the server cannot be reached for the check
            buy("gem90");
            assertEquals("onPayResult[-1, -2, 网络异常，请稍后再试]", EngineCalls.await("onPayResult"));
            assertTrue(sdk.isFinishing());
            close();
            ApiUrls.setBaseUrl("http://localhost:18765");
            assertEquals(1, BillingClient.newBuilder(game).build().queryPurchases("inapp").getPurchasesList().size());
            if (i == 0) {
                HcSdk.initProductList("[{\"productId\":\"gem90\",\"prices\":{\"googlepay\":90}}]");
                assertEquals("onPayResult[1, 0, ]", EngineCalls.await("onPayResult"));
            } else {
                pay("gem90");
                assertEquals("onPayResult[1, 0, ]", EngineCalls.await("onPayResult"));
                close();
            }
            assertTrue(BillingClient.newBuilder(game).build().queryPurchases("inapp").getPurchasesList().isEmpty());
        }
    }
}
