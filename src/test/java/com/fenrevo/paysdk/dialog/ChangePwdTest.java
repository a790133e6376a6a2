/*
 * Changes a password from the user centre. With no bound mail the send is refused and the button
 * resets. After bindMail, the dialog must show the change title and the masked mail, turn down
 * each broken password in a table and refuse a wrong code. The code the server logged then changes
 * the password, logs the user out to the login dialog, and the new password logs in there.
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

/** Change the password from the user centre with a code sent to the bound mail. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {

    /**
     * Register layout ids for the two password fields, plus the dialog's own code field and send
     * button.
     */
    private static final int PWD = R.id.edt_mc_platform_register_password;
    private static final int PWD2 = R.id.edt_mc_platform_register_password2;
    private static final int CODE = R.id.edit_mail_check_code;
    private static final int SEND = R.id.btn_send_checkcode;
    private static final int SUBMIT = R.id.btn_mc_platform_register;

    @Test
    public void rulesThenChangeWithSentCodeAndLogInAgain() throws Exception {
        open("pwdUser01", "pwdPw111");
        // no bound mail yet: the server refuses to send and the button comes back at once
        click(sdk.functionDialog, R.id.btn_change_pwd);
        click(sdk.changePwdDialog, SEND);
        assertTrue(shown("邮箱格式不正确"));
        assertTrue(sdk.changePwdDialog.getView().findViewById(SEND).isEnabled());
        assertEquals(string(R.string.SEND_CODE), text(sdk.changePwdDialog, SEND));
        click(sdk.changePwdDialog, R.id.btn_mc_platform_goback);

        bindMail("pwd@mail.example");
        click(sdk.functionDialog, R.id.btn_change_pwd);
        UserChangePwdDialog dialog = sdk.changePwdDialog;
        assertEquals(string(R.string.TITLE_USER_CHANAGE_PWD), text(dialog, R.id.DLG_TITLE));
        assertEquals("pw***@mail.example", text(dialog, R.id.text_show_mail));
        // Rows are new password, repeat, code and expected message. The code stays empty, so only
        // the last row, whose passwords pass, reaches the code check; "new12" has 5 characters and
        // gives the length message.
        Object[][] cases = {
                {"new-123", "new-123", "", R.string.reg_pwd_regex},
                {"new12", "new12", "", R.string.reg_pwd_wrong_length},
                {"newPw123", "newPw124", "", R.string.reg_pwd_check_no_same},
                {"newPw123", "newPw123", "", R.string.PLS_INPUT_CHECKCODE},
        };
        for (Object[] c : cases) {
            type(dialog, PWD, (String) c[0]);
            type(dialog, PWD2, (String) c[1]);
            type(dialog, CODE, (String) c[2]);
            click(dialog, SUBMIT);
            assertTrue(c[0] + "/" + c[1], shown(string((Integer) c[3])));
        }
        // A code must be sent before the check, so the fixed "000000" is refused by the server's
        // code check.
        click(dialog, SEND);
        type(dialog, CODE, "000000");
        click(dialog, SUBMIT);
        assertTrue(shown("验证码错误"));

        type(dialog, CODE, code("pwd@mail.example"));
        click(dialog, SUBMIT);
        // A successful change ends the session: the engine gets a logout with [2, 1], not the [1,
        // 0] of a plain user-centre logout.
        assertEquals("onLogoutResult[2, 1]", EngineCalls.await("onLogoutResult"));
        assertTrue(shown(string(R.string.USER_CHANGE_PWD_SUCC)));

        // logged out to the login screen, where the new password logs in
        type(sdk.loginDialog, R.id.edt_mc_platform_login_account, "pwdUser01");
        type(sdk.loginDialog, R.id.edt_mc_platform_login_password, "newPw123");
        click(sdk.loginDialog, R.id.btn_mc_login);
        String result = EngineCalls.await("onLoginResult");
        assertTrue(result, result.startsWith("onLoginResult[1, ") && result.endsWith(", pwdUser01, 2]"));
    }
}
