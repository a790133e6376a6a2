package com.fenrevo.paysdk.activity;

import static com.fenrevo.paysdk.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fenrevo.paysdk.common.Constant;
import com.teco.kp.R;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import org.cocos2dx.lua.EngineCalls;

/** Quick login after a saved login (countdown, tap, change account). */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

    @Test
    public void changeAccountTapAndCountdown() throws Exception {
        startGame();
        HcSdk.login();
        openSdk();
        LoginManager.getInstance().startUserReg(sdk, "quick001", "quickPw1", Constant.MCH_USER_TYPE_USER);
        EngineCalls.await("onLoginResult[1");
        closeSdk();

        // the saved account is shown with a countdown; change account goes to the login choice
        HcSdk.autoLogin(true);
        openSdk();
        assertEquals("quick001", text(sdk.quickLoginDialog, R.id.show_id));
        String label = text(sdk.quickLoginDialog, R.id.btn_mc_user_login);
        assertTrue(label, label.matches(string(R.string.loginui_enter_game) + "\\(\\d秒\\)"));
        click(sdk.quickLoginDialog, R.id.btn_mc_change_account);
        assertNotNull(sdk.loginAllDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the countdown was stopped
        assertFalse(sdk.isFinishing());
        click(sdk.loginAllDialog, R.id.mch_tv_login_close);
        closeSdk();

        // a tap logs in at once
        HcSdk.autoLogin(true);
        openSdk();
        TextView button = (TextView) view(sdk.quickLoginDialog, R.id.btn_mc_user_login);
        button.performClick();
        assertEquals(string(R.string.LOGIN_REQ), button.getText().toString());
        assertTrue(EngineCalls.await("onLoginResult").matches("onLoginResult\\[1, .*, quick001, 2]"));
        closeSdk();

        // at the end of the countdown it logs in by itself
        HcSdk.autoLogin(true);
        openSdk();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(EngineCalls.await("onLoginResult").matches("onLoginResult\\[1, .*, quick001, 2]"));
    }
}
