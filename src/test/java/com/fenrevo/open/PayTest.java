/*
 * Checks HcSdk.pay. Without a login it shows the not-logged-in toast and starts no screen. After a
 * registration it starts the SDK screen with the pay start code and the order in its extras, and
 * that screen shows the pay selection.
 */
package com.fenrevo.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common.Constant;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** HcSdk.pay, not logged in and logged in (the pay ways themselves: the tests in com.fenrevo.paysdk.payment). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void toastWhenNotLoggedInElseOrderReachesPayScreen() throws Exception {
        Game.start();
        HcSdk.pay("gem60", "60 gems", "G-1", "cb-1");
        Game.idle();
        assertEquals("还没有登录", ShadowToast.getTextOfLatestToast());
        // Null here means pay started no screen while logged out.
        assertNull(shadowOf(Game.game).getNextStartedActivity());

        HcSdk.login();
        Game.openSdk();
        Game.register("payer001", "payerPw1");
        Game.closeSdk();

        HcSdk.pay("gem60", "60 gems", "G-1", "cb-1");
        TransparencyActivity sdk = Game.openSdk();
        // The start extra must be Constant.MCH_OPEN_PAY; the default 0 is what comes back if the
        // extra is missing.
        assertEquals(Constant.MCH_OPEN_PAY, sdk.getIntent().getIntExtra("start", 0));
        // The order is rebuilt from the intent extras, the same way OrderInfoTest checks.
        OrderInfo order = new OrderInfo(sdk.getIntent().getExtras());
        assertEquals("gem60|60 gems|G-1|cb-1", order.getProductId() + "|" + order.getProductName() + "|"
                + order.getGameOrderId() + "|" + order.getCallbackInfo());
        assertNotNull(sdk.paySelectDialog); // three pay ways in the settings: the user picks one
    }
}
