/*
 * Drives the Facebook button of the login choice through a cancel, a Continue with no account and
 * a real entry. It checks the log lines, the engine's login call and the server request. It then
 * marks the Facebook SDK as not initialized and expects the button to be gone. loginScreen()
 * builds the screen the SDK screen asked for, and answer() hands its result back.
 */
package com.fenrevo.paysdk.activity;

import static com.fenrevo.paysdk.activity.GoogleSignInTest.answer;
import static com.fenrevo.paysdk.activity.GoogleSignInTest.find;
import static com.fenrevo.paysdk.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.teco.kp.R;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import sdkserver.SdkServer;
import org.cocos2dx.lua.EngineCalls;

/** Facebook login: cancel and error are logged, a login goes on as type 3; no button while the SDK is not ready. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void facebookLoginCancelErrorAndSuccess() throws Exception {
        startGame();
        HcSdk.login();
        openSdk();
        // The button is shown while the Facebook SDK counts as initialized.
        assertEquals(View.VISIBLE, view(sdk.loginAllDialog, R.id.btn_mc_3rd_1).getVisibility());

        find(loginScreen(), Button.class, "Cancel").performClick();
        answer(loginScreen);
        find(loginScreen(), Button.class, "Continue").performClick(); // no account entered
        answer(loginScreen);
        assertTrue(logged("facebook login onCancel:"));
        assertTrue(logged("facebook login error:no Facebook account entered"));

        find(loginScreen(), EditText.class, null).setText("kp.fan@example.com");
        // Uses the field, not loginScreen(). Calling loginScreen() would tap Facebook again and
        // build a fresh screen, losing the text just typed.
        find(loginScreen, Button.class, "Continue").performClick();
        answer(loginScreen);
        String login = EngineCalls.await("onLoginResult");
        assertTrue(login, login.startsWith("onLoginResult[1, ") && login.endsWith(", 3]"));
        // The user id the screen returned must be the account sent to hclogin, with register type
        // 3.
        String userId = shadowOf(loginScreen).getResultIntent().getStringExtra("userId");
        assertTrue(SdkServer.log().stream().anyMatch(l -> l.contains("Login/hclogin")
                && l.contains("account=" + userId) && l.contains("register_type=3")));
        closeSdk();

        Field ready = FacebookSdk.class.getDeclaredField("sdkInitialized");
        ready.setAccessible(true);
        // Clearing the static flag makes the Facebook SDK look uninitialized to the next login
        // choice.
        ready.set(null, false);
        HcSdk.login();
        openSdk();
        assertEquals(View.GONE, view(sdk.loginAllDialog, R.id.btn_mc_3rd_1).getVisibility());
    }

    /**
     * The screen last built by loginScreen(), kept so it can be typed into, continued and
     * answered.
     */
    private static FacebookActivity loginScreen;

    /** Taps Facebook on the login choice and opens the stand-in login screen it asks for. */
    private static FacebookActivity loginScreen() {
        click(sdk.loginAllDialog, R.id.btn_mc_3rd_1);
        loginScreen = Robolectric.buildActivity(FacebookActivity.class,
                shadowOf(sdk).getNextStartedActivityForResult().intent).setup().get();
        return loginScreen;
    }

    /**
     * True if the login activity logged exactly this message under its tag.
     */
    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("LoginActivity").stream().anyMatch(l -> l.msg.equals(msg));
    }
}
