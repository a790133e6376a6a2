/*
 * Opens the user centre through Centre's helpers, logs in and binds a mail, then checks that the
 * user info dialog fills its account and mail fields from the server's check_info answer. It also
 * checks that the dialog's back button leaves the function dialog in place.
 */
package com.fenrevo.paysdk.dialog;

import static com.fenrevo.paysdk.dialog.Centre.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenrevo.open.Game;
import com.fenrevo.paysdk.model.UserSession;
import com.teco.kp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user centre's user info (account, bound mail) loaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void infoShowsAccountAndMailFromServer() throws Exception {
        open("infoUser1", "infoPw11");
        bindMail("info@mail.example");
        // With the session's email emptied, the mail shown later can only come from the server
        // reply, not from the cached session.
        UserSession.getInstance().session.setEmail("");

        click(sdk.functionDialog, R.id.btn_user_info);
        UserInfoDialog info = sdk.infoDialog;
        // The fields fill only after the asynchronous answer arrives, so the account is asserted
        // only once the mail has appeared.
        Game.until(() -> text(info, R.id.txt_user_mail).equals("info@mail.example"));
        assertEquals("infoUser1", text(info, R.id.txt_user_account));
        assertEquals("info@mail.example", text(info, R.id.txt_user_mail));
        assertTrue(log("check_info").contains("\"email\":\"info@mail.example\""));

        click(info, R.id.btn_mc_platform_goback);
        assertNotNull(sdk.functionDialog);
    }
}
