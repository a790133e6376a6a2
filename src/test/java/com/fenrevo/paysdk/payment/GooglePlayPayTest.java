/*
 * Runs one Google Play payment twice through PayScreens. On the first run the billing class's paid
 * flag is false, so the engine gets a cancel result. On the second it is true, so the purchase is
 * checked by the server, an order is generated for the logged-in openid, the purchase is consumed
 * and success is reported.
 */
package com.fenrevo.paysdk.payment;

import static com.fenrevo.paysdk.payment.PayScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.fenrevo.paysdk.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import org.cocos2dx.lua.EngineCalls;

/** Google Play pays; unpaid fails, paid (set by the test) is checked, consumed and succeeds. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest {

    @Test
    public void unpaidFailsPaidIsCheckedConsumedAndSucceeds() throws Exception {
        startLoggedIn();
        payWays("googlepay");
        pay("gem60");
        buy("gem60");
        // Result text is code, inner code and message; the unpaid run ends with -1 and inner code
        // -7.
        assertEquals("onPayResult[-1, -7, user canceled]", EngineCalls.await("onPayResult"));
        assertTrue(sdk.isFinishing());
        close();

        setPaid(BillingClient.class, true);
        pay("gem60");
        buy("gem60");
        assertEquals("onPayResult[1, 0, ]", EngineCalls.await("onPayResult"));
        assertTrue(sdk.isFinishing());
        assertTrue(SdkServer.log().stream().anyMatch(l -> l.contains("Paycheck/google_pay")));
        String openId = UserSession.getInstance().session.getOpenId();
        assertTrue(SdkServer.log().stream().anyMatch(l -> l.contains("Paycheck/generate") && l.contains("openid=" + openId)));
        // An empty purchase list shows the checked purchase was consumed, not left pending.
        assertTrue(BillingClient.newBuilder(game).build().queryPurchases("inapp").getPurchasesList().isEmpty());
    }
}
