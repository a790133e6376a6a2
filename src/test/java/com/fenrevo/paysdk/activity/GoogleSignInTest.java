/*
 * Runs Google sign-in twice from the SDK screen. Cancelled from the login choice, it shows the
 * fail toast and sends no login request to the server. With the device account picked from the
 * login screen, it logs in as type 4, with the Google id and token in the server request.
 * signInScreen builds the screen that was asked for, answer hands its result back, and find walks
 * the view tree to reach its controls.
 */
package com.fenrevo.paysdk.activity;

import static com.fenrevo.paysdk.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevo.open.HcplayApiFactory;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.teco.kp.R;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;
import org.cocos2dx.lua.EngineCalls;

/** Google sign-in from the login screens: cancelled logs in nobody, a picked account logs in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @Test
    public void cancelledSignInLogsInNobodyAndPickedAccountLogsInAsGoogle() throws Exception {
        startGame();
        shadowOf(AccountManager.get(game)).addAccount(new Account("kp.player@gmail.com", "com.google"));
        HcSdk.login();
        openSdk();

        click(sdk.loginAllDialog, R.id.btn_mc_3rd_2); // login choice: Google
        GoogleSignInActivity screen = signInScreen();
        find(screen, Button.class, "Cancel").performClick();
        answer(screen);
        assertTrue(toast(), toast().startsWith("SignIn Fail Code:12501"));
        assertFalse(HcplayApiFactory.getInstance().isLogin());
        // No hclogin request in the server log means the cancelled sign-in never reached the
        // server.
        assertFalse(SdkServer.log().stream().anyMatch(l -> l.contains("Login/hclogin")));

        click(sdk.loginAllDialog, R.id.btn_mc_user_login);
        click(sdk.loginDialog, R.id.btn_mc_3rd_2); // login screen: Google
        screen = signInScreen();
        shadowOf(find(screen, ListView.class, null)).performItemClick(0);
        answer(screen);
        String login = EngineCalls.await("onLoginResult");
        assertTrue(login, login.startsWith("onLoginResult[1, ") && login.endsWith(", 4]"));
        // Split on comma and space, index 3 is the account field, which for Google is the id sent
        // to the server.
        String googleId = login.split(", ")[3];
        String token = shadowOf(screen).getResultIntent().getStringExtra("idToken");
        assertTrue(SdkServer.log().stream().anyMatch(l -> l.contains("Login/hclogin")
                && l.contains("account=" + googleId) && l.contains("register_type=4") && l.contains("third_token=" + token)));
        // a new account: the registration event goes to Adjust
        assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.startsWith("trackEvent event=kpreg1 ")));
    }

    /** The stand-in sign-in screen the SDK screen has just asked for. */
    private static GoogleSignInActivity signInScreen() {
        // Takes the activity the SDK screen last started for a result and builds it from that same
        // intent.
        ShadowActivity.IntentForResult asked = shadowOf(sdk).getNextStartedActivityForResult();
        return Robolectric.buildActivity(GoogleSignInActivity.class, asked.intent).setup().get();
    }

    /** Hands the screen's result back to the SDK screen, as the system does. */
    static void answer(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // The screen must have finished itself, or there is no result to hand back.
        assertTrue(screen.isFinishing());
        // The screen's own intent is passed as the request so Robolectric can match it to the SDK
        // screen's pending call.
        shadowOf(sdk).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // Idled so the SDK screen's result handling, and anything it posts, runs before the test
        // goes on.
        idle();
    }

    /** The stand-in screen's view of that type (and text, unless null). */
    static <T extends View> T find(Activity screen, Class<T> type, String text) {
        return find(screen.getWindow().getDecorView(), type, text);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // When text is given, the view must also be a TextView whose text equals it exactly.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // Depth first with children in order, so the earliest matching view in the tree is
        // returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        // Null when neither this view nor any descendant matches.
        return null;
    }
}
