/*
 * Drives the register dialog, reached from the login choice and then the account login dialog,
 * through a table of broken inputs that each must raise one toast, then the rule tip shown while
 * typing, the agreement tick and a register that ends in a reported login. Screens keeps the game
 * and SDK screen in static fields, so startGame, HcSdk.login and openSdk must run in that order
 * before any dialog is read.
 */
package com.fenrevo.paysdk.activity;

import static com.fenrevo.paysdk.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenrevo.paysdk.dialog.UserRegDialog;
import com.teco.kp.R;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.cocos2dx.lua.EngineCalls;

/** Register an account from the login screens and be logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Ids of the three register fields; type and text look them up inside the dialog's own view.
     */
    private static final int ACC = R.id.edt_mc_platform_register_account;
    private static final int PWD = R.id.edt_mc_platform_register_password;
    private static final int PWD2 = R.id.edt_mc_platform_register_password2;

    @Test
    public void eachBrokenRuleShowsItsMessageThenRegisterLogsIn() throws Exception {
        startGame();
        HcSdk.login();
        openSdk();
        // Each click idles the main looper, so the next dialog is attached before its field on sdk
        // is read.
        click(sdk.loginAllDialog, R.id.btn_mc_user_login);
        click(sdk.loginDialog, R.id.tv_mch_login_to_register);
        UserRegDialog reg = sdk.regDialog;

        // Rows are account, password, repeat and expected message id. The account length rule is
        // seen from both sides: "ab123" has 5 characters and "a234567890123456789" has 19, and
        // both expect reg_acc_wrong_length, while the underscore in "ab_123" expects
        // reg_acc_regex. An empty repeat expects the mismatch message, not an empty-field one.
        Object[][] cases = {
                {"", "", "", R.string.LOGIN_HINT},
                {"ab_123", "abc123", "abc123", R.string.reg_acc_regex},
                {"ab123", "abc123", "abc123", R.string.reg_acc_wrong_length},
                {"a234567890123456789", "abc123", "abc123", R.string.reg_acc_wrong_length},
                {"abc123", "pw-123", "pw-123", R.string.reg_acc_regex},
                {"abc123", "pw123", "pw123", R.string.reg_pwd_wrong_length},
                {"abc123", "pass123", "pass124", R.string.reg_pwd_check_no_same},
                {"abc123", "pass123", "", R.string.reg_pwd_check_no_same},
        };
        // All three fields are overwritten on each pass, so no row carries input into the next;
        // the assertion message names the account and password of a failing row.
        for (Object[] c : cases) {
            type(reg, ACC, (String) c[0]);
            type(reg, PWD, (String) c[1]);
            type(reg, PWD2, (String) c[2]);
            click(reg, R.id.btn_mc_platform_register);
            assertEquals(c[0] + "/" + c[1], string((Integer) c[3]), toast());
        }
        // the tip under the field shows the rule as it is typed
        type(reg, ACC, "ab_1");
        // Only typing happens here, with no click on register, so the tip follows the text as it
        // changes.
        assertEquals(View.VISIBLE, view(reg, R.id.edt_mc_platform_register_account_tips).getVisibility());
        assertEquals(string(R.string.reg_acc_regex), text(reg, R.id.edt_mc_platform_register_account_tips));

        type(reg, ACC, "newUser18");
        type(reg, PWD, "Secret99");
        type(reg, PWD2, "Secret99");
        // The read button toggles: this click unticks an agreement that starts ticked, and the
        // second click ticks it again.
        click(reg, R.id.btn_mc_read); // agreement unticked
        click(reg, R.id.btn_mc_platform_register);
        assertEquals(string(R.string.PLEASE_READ_ACC_AGREEMNET), toast());

        click(reg, R.id.btn_mc_read);
        click(reg, R.id.btn_mc_platform_register);
        // Only the success flag, the account and the trailing field are checked, because the
        // middle of the result differs from run to run.
        String result = EngineCalls.await("onLoginResult");
        assertTrue(result, result.startsWith("onLoginResult[1, ") && result.endsWith(", newUser18, 2]"));
        assertTrue(sdk.isFinishing());
    }
}
