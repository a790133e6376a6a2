/*
 * Logs in through Google from the login choice, then calls HcSdk.autoLogin and lets the quick
 * login's countdown run out on the main looper. The resulting engine login must have type 4 and
 * the same openid as the first.
 */
package com.fenrevo.paysdk.activity;

import static com.fenrevo.paysdk.activity.GuestLoginTest.field;
import static com.fenrevo.paysdk.activity.Screens.*;
import static com.fenrevo.paysdk.activity.ThirdPartyBindTest.pickGoogleAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.teco.kp.R;

import org.cocos2dx.lua.EngineCalls;
import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A Google player is logged in again by the quick login on the game's next start. */
@RunWith(RobolectricTestRunner.class)
public class GoogleQuickLoginTest {

    @Test
    public void googlePlayerQuickLogsInAsTheSamePlayer() throws Exception {
        startGame();
        // Gives the account picker one Google account.
        shadowOf(AccountManager.get(game)).addAccount(new Account("kp.quick@gmail.com", "com.google"));
        HcSdk.login();
        openSdk();
        click(sdk.loginAllDialog, R.id.btn_mc_3rd_2);
        pickGoogleAccount();
        String first = EngineCalls.await("onLoginResult");
        closeSdk();

        HcSdk.autoLogin(true);
        openSdk();
        // Moves the looper's clock forward four seconds so the delayed countdown steps run without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the countdown ends
        String again = EngineCalls.await("onLoginResult");
        assertTrue(again, again.startsWith("onLoginResult[1, ") && again.endsWith(", 4]"));
        // Field 1 of the engine call, as split by field, is the openid.
        assertEquals(field(first, 1), field(again, 1));
    }
}
