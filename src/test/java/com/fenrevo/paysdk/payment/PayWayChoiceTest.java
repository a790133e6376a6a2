/*
 * Checks how the pay list drives the pay screen. A single way goes straight to order generation
 * with no select dialog. Two ways show the select dialog with only their buttons visible, and its
 * close button finishes the screen. An unknown way, a null entry or an empty list each end the pay
 * with a -1, -1 result whose message names the problem.
 */
package com.fenrevo.paysdk.payment;

import static com.fenrevo.paysdk.payment.PayScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.teco.kp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import org.cocos2dx.lua.EngineCalls;

/** The pay ways the settings list decide what the pay screen does. */
@RunWith(RobolectricTestRunner.class)
public class PayWayChoiceTest {

    @Test
    public void oneWayOrdersAtOnceSeveralAreOfferedNoneOrUnreadableFail() throws Exception {
        startLoggedIn();
        payWays("paypal");
        pay("gem60");
        until(() -> SdkServer.log().stream().anyMatch(l -> l.contains("Paycheck/generate")));
        // Waiting for the Paycheck/generate log first means the flow is past the point where a
        // select dialog could have appeared.
        assertEquals(null, paySelect());
        close();

        payWays("paypal", "googlepay");
        pay("gem60");
        View select = paySelect().getView();
        assertEquals(View.VISIBLE, select.findViewById(R.id.btn_paypal).getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.btn_google_pay).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.btn_mycard).getVisibility());
        select.findViewById(R.id.mch_tv_login_close).performClick();
        idle();
        assertTrue(sdk.isFinishing());
        close();

        // Each row is the pay list to set and the message expected in onPayResult.
        Object[][] cases = {{new Object[]{"alipay"}, "支付相关设置异常,alipay无法分析"},
                {new Object[]{null}, "支付相关设置异常,请检测hcplaysettings.json"},
                {new Object[0], "没有支付相关设置,请检测hcplaysettings.json"}};
        for (Object[] c : cases) {
            payWays((Object[]) c[0]);
            pay("gem60");
            assertEquals("onPayResult[-1, -1, " + c[1] + "]", EngineCalls.await("onPayResult"));
            assertTrue(sdk.isFinishing());
            close();
        }
    }
}
