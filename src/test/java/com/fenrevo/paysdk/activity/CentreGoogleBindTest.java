/*
 * Logs a guest in, opens the guest bind from the user centre and binds a Google account from the
 * device. Once the success dialog is confirmed, the engine gets a logout call with code 2 and the
 * SDK screen shows the login choice again.
 */
package com.fenrevo.paysdk.activity;

import static com.fenrevo.paysdk.activity.GuestLoginTest.guestLogin;
import static com.fenrevo.paysdk.activity.Screens.*;
import static com.fenrevo.paysdk.activity.ThirdPartyBindTest.pickGoogleAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.teco.kp.R;

import org.cocos2dx.lua.EngineCalls;
import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A logged-in guest binds Google from the user centre, is logged out and sees the login choice. */
@RunWith(RobolectricTestRunner.class)
public class CentreGoogleBindTest {

    @Test
    public void guestBoundToGoogleFromUserCentreIsLoggedOutToTheLoginChoice() throws Exception {
        startGame();
        // Puts a Google account on the device for pickGoogleAccount to choose.
        shadowOf(AccountManager.get(game)).addAccount(new Account("kp.centre@gmail.com", "com.google"));
        guestLogin();
        // Cancel on the bind tips lets the guest login finish, and that login is awaited before
        // the user centre opens.
        click(dialog("YKBindLoginTipsDialog"), R.id.btn_mc_tips_cancel);
        EngineCalls.await("onLoginResult");
        closeSdk();
        HcSdk.showUserCenter();
        openSdk();
        click(sdk.functionDialog, R.id.btn_bind_yk);
        click(dialog("YKBindDialog"), R.id.btn_mc_3rd_2);
        pickGoogleAccount();
        // Waits until the latest dialog has an ok button, within the limit of until.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // 游客账号绑定成功
        assertEquals("onLogoutResult[2, 0]", EngineCalls.await("onLogoutResult"));
        assertNotNull(sdk.loginAllDialog);
    }
}
