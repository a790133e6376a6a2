/*
 * Checks HcSdk.logout. With no login it only shows the not-logged-in toast. After a registration
 * it tells the engine, clears the login flag and the session account, and shows the logout toast.
 */
package com.fenrevo.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrevo.paysdk.model.UserSession;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.cocos2dx.lua.EngineCalls;

/** HcSdk.logout, not logged in and logged in. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void toastWhenNotLoggedInElseSessionClearedAndEngineTold() throws Exception {
        Game.start();
        HcSdk.logout();
        // Runs pending main-looper work before the latest toast is read.
        Game.idle();
        assertEquals("还没有登录", ShadowToast.getTextOfLatestToast());

        HcSdk.login();
        Game.openSdk();
        Game.register("leave001", "leavePw1");
        Game.closeSdk();
        assertTrue(HcplayApiFactory.getInstance().isLogin());

        HcSdk.logout();
        assertEquals("onLogoutResult[1, 0]", EngineCalls.await("onLogoutResult"));
        assertFalse(HcplayApiFactory.getInstance().isLogin());
        // A cleared session holds an empty account, not null.
        assertEquals("", UserSession.getInstance().getAccount());
        assertEquals("登出账号成功", ShadowToast.getTextOfLatestToast());
    }
}
