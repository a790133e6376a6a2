/*
 * Checks that HcSdk.showAgreement starts a view intent for the agreement page on the local SDK
 * server. It also checks that HcSdk.showUserCenter only toasts while nobody is logged in, and
 * opens the function dialog after a registration.
 */
package com.fenrevo.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** HcSdk.showAgreement and HcSdk.showUserCenter. */
@RunWith(RobolectricTestRunner.class)
public class CenterTest {

    @Test
    public void agreementInBrowserAndUserCenterOnlyLoggedIn() throws Exception {
        Game.start();
        HcSdk.showAgreement();
        // Idled first so that any start posted to the main looper has run before the started
        // intent is read.
        Game.idle();
        Intent browser = shadowOf(Game.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:18765/hcsdk/agreement.html", browser.getDataString());

        HcSdk.showUserCenter();
        Game.idle();
        assertEquals("还没有登录", ShadowToast.getTextOfLatestToast());

        HcSdk.login();
        Game.openSdk();
        Game.register("center01", "centerPw1");
        Game.closeSdk();
        HcSdk.showUserCenter();
        assertNotNull(Game.openSdk().functionDialog);
    }
}
