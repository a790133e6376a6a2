/*
 * Checks that HcSdk.login opens the login choice. A login with an unregistered account must reach
 * the engine as a failure with empty fields, and a registration must reach it as a success that
 * marks the API as logged in.
 */
package com.fenrevo.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common.Constant;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.cocos2dx.lua.EngineCalls;

/** HcSdk.login opens the login choice; the login's end reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginChoiceThenFailedAndFinishedLogin() throws Exception {
        Game.start();
        HcSdk.login();
        TransparencyActivity sdk = Game.openSdk();
        assertNotNull(sdk.loginAllDialog);

        // This account was never registered on the server, so the login is refused.
        LoginManager.getInstance().startUserLoginOpenId(sdk, "", "nobody01", "nobodyPw1", null, Constant.MCH_USER_TYPE_USER, false);
        assertEquals("onLoginResult[-1, , , , 0]", EngineCalls.await("onLoginResult"));

        String done = Game.register("player01", "secret01");
        // A success carries two 32-character word tokens, the account name and login type 2.
        assertTrue(done, done.matches("onLoginResult\\[1, \\w{32}, \\w{32}, player01, 2]"));
        assertTrue(HcplayApiFactory.getInstance().isLogin());
    }
}
