/*
 * Through Centre.findPwd, registers a user, binds a mail, logs out and reaches the find-account
 * dialog. An empty mail is refused, a mail with no account is refused while the button stays
 * enabled, and the bound mail gets a send that disables the button and whose server log line lists
 * the account.
 */
package com.fenrevo.paysdk.dialog;

import static com.fenrevo.paysdk.dialog.Centre.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teco.kp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Find an account by its bound mail from the find-password screen. */
@RunWith(RobolectricTestRunner.class)
public class FindAccountTest {

    private static final int MAIL = R.id.edt_mc_platform_register_account;
    private static final int OK = R.id.btn_bind_user;

    @Test
    public void mailGetsItsAccounts() throws Exception {
        click(findPwd("findUser1", "findPw111", "find@mail.example"), R.id.btn_find_account);
        UserMail2FindAccountDialog dialog = sdk.mail2FindAccountDialog;

        click(dialog, OK);
        assertTrue(shown(string(R.string.PLS_INPUT_MAIL)));
        type(dialog, MAIL, "nobody@mail.example");
        click(dialog, OK);
        assertTrue(shown("该邮箱没有绑定账号"));
        assertTrue(dialog.getView().findViewById(OK).isEnabled());

        type(dialog, MAIL, "find@mail.example");
        click(dialog, OK);
        assertTrue(shown(string(R.string.SEND_MAIL_OK)));
        assertFalse(dialog.getView().findViewById(OK).isEnabled());
        // log returns the last matching line, which ends with the bracketed list of accounts, here
        // just one.
        assertTrue(log("mail accounts to find@mail.example").endsWith("[findUser1]"));
    }
}
