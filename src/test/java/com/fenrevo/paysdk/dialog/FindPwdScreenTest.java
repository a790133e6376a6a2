/*
 * Opens the find-password screen from the login choice, shows the customer-service text in place
 * of the main choices, and checks that the text equals the settings' kefu text. Back first
 * restores the choices, and a second back leaves for the login dialog.
 */
package com.fenrevo.paysdk.dialog;

import static com.fenrevo.paysdk.dialog.Centre.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.fenrevo.open.Game;
import com.fenrevo.open.HcplaySettings;
import com.teco.kp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The find-password screen and its customer-service text. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdScreenTest {

    @Test
    public void kefuTextShownThenBackToChoices() throws Exception {
        // No user is needed: findPwd without arguments only opens login and walks to the
        // find-password screen.
        Game.start();
        UserFindPwdDialog dialog = findPwd();
        click(dialog, R.id.btn_show_alert);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.dlg_text).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.dlg_main).getVisibility());
        String kefu = HcplaySettings.getInstance().getKefuText(sdk);
        // A non-empty kefu text keeps the next equality from passing against an empty tips view.
        assertFalse(kefu.isEmpty());
        assertEquals(kefu, text(dialog, R.id.tips));

        // back first closes the text, then leaves for the login screen
        click(dialog, R.id.btn_mc_platform_goback);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.dlg_main).getVisibility());
        click(dialog, R.id.btn_mc_platform_goback);
        // An extra idle lets the dialog's removal finish before isAdded is read.
        Game.idle();
        assertFalse(dialog.isAdded());
        assertEquals(true, sdk.loginDialog.isAdded());
    }
}
