/*
 * Logs in a guest, follows the bind tip into the bind choice and picks Google. The pending guest
 * login then completes, the server log shows a third-party register of the Google id with
 * register_type 4, and the stored account becomes that id with type 4. A later login through the
 * same Google button must report the guest's openid. Robolectric only records activities that are
 * started, so pickGoogleAccount builds the sign-in screen from the recorded intent and keeps it in
 * the static screen field for its result intent to be read.
 */
package com.fenrevo.paysdk.activity;

import static com.fenrevo.paysdk.activity.GoogleSignInTest.answer;
import static com.fenrevo.paysdk.activity.GoogleSignInTest.find;
import static com.fenrevo.paysdk.activity.GuestLoginTest.field;
import static com.fenrevo.paysdk.activity.GuestLoginTest.guestLogin;
import static com.fenrevo.paysdk.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.ListView;

import com.fenrevo.paysdk.common2.AccountStore;
import com.fenrevo.paysdk.entity.AccountInfo;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.teco.kp.R;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import org.cocos2dx.lua.EngineCalls;

/** Bind the guest to a Google account from the bind choice; the guest is that account from then on. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBindTest {

    @Test
    public void guestBoundToGoogleIsThatAccountAndSaved() throws Exception {
        startGame();
        // The Google-type account goes into the shadowed AccountManager before any SDK screen
        // opens, leaving it as row 0 for the sign-in list.
        shadowOf(AccountManager.get(game)).addAccount(new Account("kp.player@gmail.com", "com.google"));
        guestLogin();
        click(dialog("YKBindLoginTipsDialog"), R.id.btn_mc_tips_bind);
        click(dialog("YKBindDialog"), R.id.btn_mc_3rd_2);
        pickGoogleAccount();
        String guest = EngineCalls.await("onLoginResult"); // the pending guest login completes once bound
        // Read from the screen made by the first pick; the second pickGoogleAccount replaces
        // screen, so this must come first.
        String googleId = shadowOf(screen).getResultIntent().getStringExtra("id");
        // The bind must reach the server as a third-party register of that exact id with
        // register_type 4.
        assertTrue(SdkServer.log().stream().anyMatch(l -> l.contains("Register/positive_party")
                && l.contains("account=" + googleId) && l.contains("register_type=4")));
        AccountInfo saved = AccountStore.getInstance().loadYkAccount(game);
        assertEquals(googleId, saved.getAccount());
        assertEquals(4, saved.getUserType());
        closeSdk();

        HcSdk.login();
        openSdk();
        // btn_mc_3rd_2 is the Google choice both in the bind dialog and in the login choice.
        click(sdk.loginAllDialog, R.id.btn_mc_3rd_2);
        pickGoogleAccount();
        String google = EngineCalls.await("onLoginResult");
        assertEquals(field(guest, 1), field(google, 1)); // the guest's own openid
        assertTrue(google, google.endsWith(", " + googleId + ", 4]"));
    }

    /**
     * Set by pickGoogleAccount and read by the test afterwards; it holds only the latest sign-in
     * screen.
     */
    private static GoogleSignInActivity screen;

    /** Picks the first account on the Google sign-in screen the SDK screen has just asked for. */
    static void pickGoogleAccount() {
        // getNextStartedActivityForResult removes the request it returns, so each call picks up
        // the one just made; setup takes the screen through create, start and resume.
        screen = Robolectric.buildActivity(GoogleSignInActivity.class,
                shadowOf(sdk).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(find(screen, ListView.class, null)).performItemClick(0);
        answer(screen);
    }
}
