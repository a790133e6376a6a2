/*
 * Registers a user, opens the user centre through Centre.open and walks the bind-mail dialog. An
 * empty mail and an empty code are refused, a sent code disables the send button, a wrong code
 * leaves the dialog open, and the code read from the server log binds the mail, returns to the
 * user centre and sets the session email. A last step checks that a code sent from the
 * change-password dialog is still reported after the SDK screen is destroyed.
 */
package com.fenrevo.paysdk.dialog;

import static com.fenrevo.paysdk.dialog.Centre.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrevo.open.Game;
import com.fenrevo.paysdk.model.UserSession;
import com.teco.kp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Bind a mail from the user centre with a sent code; empty fields and a wrong code refused. */
@RunWith(RobolectricTestRunner.class)
public class BindMailTest {

    /**
     * The bind dialog reuses the register layout's ids, its password field holding the code.
     */
    private static final int MAIL = R.id.edt_mc_platform_register_account;
    private static final int CODE = R.id.edt_mc_platform_register_password;
    private static final int SEND = R.id.btn_send_checkcode;

    @Test
    public void rulesThenBindWithSentCode() throws Exception {
        open("bindUser1", "bindPw11");
        click(sdk.functionDialog, R.id.btn_bind_mail);
        UserBindMailDialog dialog = sdk.bindMailDialog;

        click(dialog, SEND);
        assertTrue(shown(string(R.string.PLS_INPUT_MAIL)));
        // A send refused for an empty mail leaves the button enabled, unlike the successful send
        // below.
        assertTrue(dialog.getView().findViewById(SEND).isEnabled());
        type(dialog, MAIL, "bind@mail.example");
        click(dialog, R.id.btn_bind_user);
        assertTrue(shown(string(R.string.PLS_INPUT_CHECKCODE)));

        click(dialog, SEND);
        assertFalse(dialog.getView().findViewById(SEND).isEnabled());
        // code waits for the server's log line for this mail and takes its last word as the code.
        String code = code("bind@mail.example");
        assertTrue(shown(string(R.string.SEND_MAIL_CHECKCODE_OK)));
        type(dialog, CODE, "000000");
        click(dialog, R.id.btn_bind_user);
        assertTrue(shown("验证码错误"));
        assertTrue(dialog.isAdded());

        type(dialog, CODE, code);
        click(dialog, R.id.btn_bind_user);
        assertTrue(shown(string(R.string.USER_BIND_MAIL_SUCC)));
        // An extra idle lets the dialog's removal finish before isAdded is checked.
        Game.idle();
        assertFalse(dialog.isAdded());
        assertTrue(sdk.functionDialog.isAdded());
        assertEquals("bind@mail.example", UserSession.getInstance().session.getEmail());

        // the sent code's answer comes after the screen is gone: still told
        ShadowToast.reset();
        click(sdk.functionDialog, R.id.btn_change_pwd);
        sdk.changePwdDialog.getView().findViewById(SEND).performClick();
        // The send's answer is read only after the screen has been paused, stopped and destroyed.
        Game.sdk.pause().stop().destroy();
        code("bind@mail.example");
        assertTrue(shown(string(R.string.SEND_MAIL_CHECKCODE_OK)));
    }
}
