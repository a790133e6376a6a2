/*
 * Drives the guest bind screen. After a guest login it opens the bind dialog and fills the account
 * and both password fields with inputs that each break one rule, checking the toast for each. It
 * then binds with valid input once the agreement is ticked. A later login with the new account
 * must give the guest's openid.
 */
package com.fenrevo.paysdk.activity;

import static com.fenrevo.paysdk.activity.GuestLoginTest.field;
import static com.fenrevo.paysdk.activity.GuestLoginTest.guestLogin;
import static com.fenrevo.paysdk.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrevo.paysdk.dialog.UserBindNormalDialog;
import com.teco.kp.R;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.cocos2dx.lua.EngineCalls;

/** Bind the guest to a new account (each broken rule shows its message), then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    /**
     * Edit text ids for the bind dialog's account, password and confirmation fields.
     */
    private static final int ACC = R.id.edt_mc_platform_register_account;
    private static final int PWD = R.id.edt_mc_platform_register_password;
    private static final int PWD2 = R.id.edt_mc_platform_register_password2;

    @Test
    public void guestBoundToNewAccountLogsInWithIt() throws Exception {
        startGame();
        guestLogin();
        click(dialog("YKBindLoginTipsDialog"), R.id.btn_mc_tips_bind);
        click(dialog("YKBindDialog"), R.id.btn_mc_yk_bind);
        UserBindNormalDialog bind = sdk.bindNormalDialog;

        // Each row is account, password, confirmation and the string id of the expected toast.
        // ab_1 is as short as ab12 yet gets the pattern message, so the account pattern is checked
        // before its length. The last two rows cover an empty confirmation and a different one.
        Object[][] cases = {
                {"ab_1", "", "", R.string.reg_acc_regex},
                {"ab12", "", "", R.string.reg_acc_wrong_length},
                {"bound001", "pw-1234", "pw-1234", R.string.reg_pwd_regex},
                {"bound001", "pw123", "pw123", R.string.reg_pwd_wrong_length},
                {"bound001", "boundPw12", "", R.string.reg_pwd_check_no_same},
                {"bound001", "boundPw12", "boundPw13", R.string.reg_pwd_check_no_same},
        };
        for (Object[] c : cases) {
            type(bind, ACC, (String) c[0]);
            type(bind, PWD, (String) c[1]);
            type(bind, PWD2, (String) c[2]);
            click(bind, R.id.btn_bind_user);
            // The account and password go into the failure message so that a failing row can be
            // told apart.
            assertEquals(c[0] + "/" + c[1], string((Integer) c[3]), toast());
        }
        type(bind, PWD2, "boundPw12"); // the confirmation retyped to match
        // This tap unticks the agreement, which starts out ticked.
        click(bind, R.id.btn_mc_read); // agreement unticked
        click(bind, R.id.btn_bind_user);
        assertEquals(string(R.string.PLEASE_READ_ACC_AGREEMNET), toast());
        click(bind, R.id.btn_mc_read);
        click(bind, R.id.btn_bind_user);
        String guest = EngineCalls.await("onLoginResult"); // the pending guest login completes once bound
        closeSdk();

        HcSdk.login();
        openSdk();
        // Logs in from the account screen of the login choice with the newly bound name and
        // password.
        click(sdk.loginAllDialog, R.id.btn_mc_user_login);
        type(sdk.loginDialog, R.id.edt_mc_platform_login_account, "bound001");
        type(sdk.loginDialog, R.id.edt_mc_platform_login_password, "boundPw12");
        click(sdk.loginDialog, R.id.btn_mc_login);
        String bound = EngineCalls.await("onLoginResult");
        assertTrue(bound, bound.startsWith("onLoginResult[1, ") && bound.endsWith(", bound001, 2]"));
        assertEquals(field(guest, 1), field(bound, 1)); // the guest's own account, now named
    }
}
