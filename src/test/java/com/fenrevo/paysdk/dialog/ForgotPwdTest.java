/*
 * Forgot password from the login screen through Centre.findPwd, which leaves a user with a bound
 * mail logged out. The change-password dialog opens in its forget mode and checks, in order, a
 * missing account, a missing mail and a mail that does not match the account. The right mail gets
 * a code, that code sets the new password, and the login dialog then accepts it.
 */
package com.fenrevo.paysdk.dialog;

import static com.fenrevo.paysdk.dialog.Centre.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrevo.open.Game;
import com.teco.kp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.cocos2dx.lua.EngineCalls;

/** Forgot password from the login screen, with account, bound mail and a sent code. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPwdTest {

    /**
     * Forget mode asks for account and mail in fields of its own, next to the shared password and
     * code ids used below.
     */
    private static final int ACC = R.id.edt_account;
    private static final int MAIL = R.id.edt_email;
    private static final int SEND = R.id.btn_send_checkcode;

    @Test
    public void accountMailAndCodeSetNewPassword() throws Exception {
        click(findPwd("lostUser1", "lostPw111", "lost@mail.example"), R.id.btn_find_pwd);
        UserChangePwdDialog dialog = sdk.changePwdDialog;
        // The title is how the forget mode of this shared dialog is told from the user-centre
        // change.
        assertEquals(string(R.string.TITLE_USER_FORGET_PWD), text(dialog, R.id.DLG_TITLE));

        click(dialog, SEND);
        assertTrue(shown(string(R.string.PLS_INPUT_ACCOUNT)));
        type(dialog, ACC, "lostUser1");
        click(dialog, SEND);
        assertTrue(shown(string(R.string.PLS_INPUT_MAIL)));
        // The mail is well formed but not the one bound, so the refusal comes from the server
        // matching it against the account.
        type(dialog, MAIL, "other@mail.example");
        click(dialog, SEND);
        assertTrue(shown("邮箱与账号不符"));

        type(dialog, MAIL, "lost@mail.example");
        click(dialog, SEND);
        type(dialog, R.id.edt_mc_platform_register_password, "foundPw1");
        type(dialog, R.id.edt_mc_platform_register_password2, "foundPw1");
        // The code is read only after sending to the bound mail, since code waits for the log line
        // for that address.
        type(dialog, R.id.edit_mail_check_code, code("lost@mail.example"));
        click(dialog, R.id.btn_mc_platform_register);
        assertTrue(shown(string(R.string.USER_CHANGE_PWD_SUCC)));

        // A successful change leaves the login dialog showing, where the new password must log in.
        type(sdk.loginDialog, R.id.edt_mc_platform_login_account, "lostUser1");
        type(sdk.loginDialog, R.id.edt_mc_platform_login_password, "foundPw1");
        click(sdk.loginDialog, R.id.btn_mc_login);
        String result = EngineCalls.await("onLoginResult");
        assertTrue(result, result.startsWith("onLoginResult[1, ") && result.endsWith(", lostUser1, 2]"));
    }
}
