package com.fenrevo.paysdk.activity;

import static com.fenrevo.paysdk.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenrevo.paysdk.common2.FileStorage;
import com.teco.kp.R;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;
import org.cocos2dx.lua.EngineCalls;

/** Guest login (registered once, the same guest later) with the bind tips offering binding. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    @Test
    public void guestIsRegisteredOnceThenComesBackAndIsOfferedBinding() throws Exception {
        // the device id file was left empty by an interrupted write: a new id is made
        FileStorage.writeFile(RuntimeEnvironment.getApplication(), "hcplaydata.txt", "", true, true);
        startGame();
        guestLogin();
        click(dialog("YKBindLoginTipsDialog"), R.id.btn_mc_tips_cancel);
        String first = EngineCalls.await("onLoginResult");
        assertTrue(first, first.startsWith("onLoginResult[1, ") && first.endsWith(", 1]"));
        closeSdk();
        long registers = SdkServer.log().stream().filter(l -> l.contains("Register/hcregister")).count();

        guestLogin();
        click(dialog("YKBindLoginTipsDialog"), R.id.btn_mc_tips_bind);
        assertNotNull(view(dialog("YKBindDialog"), R.id.btn_mc_yk_bind));
        click(dialog("YKBindDialog"), R.id.mch_tv_login_close); // not now: the login completes
        String again = EngineCalls.await("onLoginResult");

        assertEquals(field(first, 1), field(again, 1)); // same openid
        assertEquals(field(first, 3), field(again, 3)); // same account
        assertEquals(registers, SdkServer.log().stream().filter(l -> l.contains("Register/hcregister")).count());
    }

    /** Taps guest login on the login choice and waits for the bind tips. */
    static void guestLogin() throws Exception {
        HcSdk.login();
        openSdk();
        click(sdk.loginAllDialog, R.id.btn_mc_yk_login);
        until(() -> dialog("YKBindLoginTipsDialog") != null);
    }

    static String field(String call, int i) {
        return call.substring(call.indexOf('[') + 1, call.length() - 1).split(", ")[i];
    }
}
