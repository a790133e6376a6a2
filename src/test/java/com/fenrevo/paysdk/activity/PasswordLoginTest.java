package com.fenrevo.paysdk.activity;

import static com.fenrevo.paysdk.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.open.Game;
import com.fenrevo.paysdk.common2.AccountPrefs;
import com.fenrevo.paysdk.dialog.UserLoginDialog;
import com.fenrevo.paysdk.model.AccountRecord;
import com.teco.kp.R;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import org.cocos2dx.lua.EngineCalls;

/** Log in with account and password, helped by the saved-accounts drop-down. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    private static final int ACC = R.id.edt_mc_platform_login_account;
    private static final int PWD = R.id.edt_mc_platform_login_password;

    @Test
    public void savedAccountsFieldButtonsMessagesThenLogin() throws Exception {
        startGame();
        register("alpha01", "alphaPw1");
        register("bravo02", "bravoPw2");

        HcSdk.login();
        openSdk();
        // turned while the login choice shows: it comes back and works
        sdk = Game.sdk.recreate().get();
        click(sdk.loginAllDialog, R.id.btn_mc_user_login);
        UserLoginDialog login = sdk.loginDialog;

        // opens with the latest saved account; clear buttons empty the fields and hide themselves
        assertEquals(AccountPrefs.loadAccounts(sdk).getFirst().getAccount(), text(login, ACC));
        click(login, R.id.rl_mch_login_acc_clear);
        assertEquals("", text(login, ACC));
        assertEquals(View.GONE, view(login, R.id.rl_mch_login_acc_clear).getVisibility());
        // an empty field shows its message
        click(login, R.id.btn_mc_login);
        assertEquals(string(R.string.LOGIN_HINT), toast());
        type(login, ACC, "alpha01");
        click(login, R.id.rl_mch_login_pwd_clear);
        click(login, R.id.btn_mc_login);
        assertEquals(string(R.string.LOGIN_HINT_PWD), toast());

        // show-password button switches the password between plain and hidden
        EditText pwd = (EditText) view(login, PWD);
        click(login, R.id.rl_mch_login_eye);
        assertTrue(!(pwd.getTransformationMethod() instanceof PasswordTransformationMethod));
        click(login, R.id.rl_mch_login_eye);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // picking a saved account fills both fields
        List<AccountRecord> saved = AccountPrefs.loadAccounts(sdk);
        assertEquals(2, saved.size());
        int bravo = "bravo02".equals(saved.get(0).getAccount()) ? 0 : 1;
        click(login, R.id.rl_mch_login_switch_account);
        ListView list = popup();
        list.performItemClick(null, bravo, bravo);
        assertEquals("bravo02", text(login, ACC));
        assertEquals("bravoPw2", text(login, PWD));

        // deleting the shown account asks first, then drops it and fills in the other one
        click(login, R.id.rl_mch_login_switch_account);
        list = popup();
        View row = list.getAdapter().getView(bravo, null, list);
        row.findViewById(R.id.btn_mch_account_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        saved = AccountPrefs.loadAccounts(sdk);
        assertEquals(1, saved.size());
        assertEquals("alpha01", saved.get(0).getAccount());
        assertEquals("alpha01", text(login, ACC));

        // a wrong password is refused with the server's message, the screen stays
        type(login, PWD, "wrongPw9");
        String before = toast();
        click(login, R.id.btn_mc_login);
        assertEquals("onLoginResult[-1, , , , 0]", EngineCalls.await("onLoginResult"));
        assertNotEquals(before, toast());
        assertTrue(login.isAdded());

        type(login, PWD, "alphaPw1");
        click(login, R.id.btn_mc_login);
        String result = EngineCalls.await("onLoginResult");
        assertTrue(result, result.startsWith("onLoginResult[1, ") && result.endsWith(", alpha01, 2]"));
    }

    private static ListView popup() {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Registers an account through the SDK screen (RegisterTest's own path) and closes it. */
    private static void register(String account, String password) throws Exception {
        HcSdk.login();
        openSdk();
        LoginManager.getInstance().startUserReg(sdk, account, password, Constant.MCH_USER_TYPE_USER);
        EngineCalls.await("onLoginResult[1");
        closeSdk();
    }
}
