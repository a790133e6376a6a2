/*
 * Opens the user centre for a registered account that is not a guest, checks that the guest-bind
 * button is hidden, then logs out and expects the engine to get onLogoutResult[1, 0], the SDK
 * screen to finish and the API factory to report no login.
 */
package com.fenrevo.paysdk.dialog;

import static com.fenrevo.paysdk.dialog.Centre.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenrevo.open.Game;
import com.fenrevo.open.HcplayApiFactory;
import com.teco.kp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.cocos2dx.lua.EngineCalls;

/** Log out from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class CentreLogoutTest {

    @Test
    public void logoutClosesCentreAndTellsEngine() throws Exception {
        open("leaveUc1", "leavePw1");
        // binding a guest is offered to guests only
        assertEquals(View.GONE, sdk.functionDialog.getView().findViewById(R.id.btn_bind_yk).getVisibility());
        click(sdk.functionDialog, R.id.btn_logout);
        // await returns the whole engine call, so both fields of the result are fixed here.
        assertEquals("onLogoutResult[1, 0]", EngineCalls.await("onLogoutResult"));
        assertTrue(sdk.isFinishing());
        assertFalse(HcplayApiFactory.getInstance().isLogin());
    }
}
