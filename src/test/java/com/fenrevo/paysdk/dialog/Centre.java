package com.fenrevo.paysdk.dialog;

import static com.fenrevo.open.Game.until;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.fenrevo.open.Game;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.teco.kp.R;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;
import org.cocos2dx.lua.EngineCalls;

/** Test helper: a registered user in the user centre, driven through its views. */
final class Centre {
    static TransparencyActivity sdk;

    private Centre() {
    }

    /** Starts the game, registers and logs in account, and opens the user centre like the game. */
    static TransparencyActivity open(String account, String password) throws Exception {
        Game.start();
        HcSdk.login();
        Game.openSdk();
        Game.register(account, password);
        Game.closeSdk();
        HcSdk.showUserCenter();
        sdk = Game.openSdk();
        quiet();
        return sdk;
    }

    /** Logs out from the user centre of a user with a bound mail and opens the find-password screen. */
    static UserFindPwdDialog findPwd(String account, String password, String mail) throws Exception {
        open(account, password);
        bindMail(mail);
        click(sdk.functionDialog, R.id.btn_logout);
        EngineCalls.await("onLogoutResult");
        Game.closeSdk();
        return findPwd();
    }

    /** Opens the login screen like the game and goes on to the find-password screen. */
    static UserFindPwdDialog findPwd() {
        HcSdk.login();
        sdk = Game.openSdk();
        click(sdk.loginAllDialog, R.id.btn_mc_user_login);
        click(sdk.loginDialog, R.id.tv_mch_platform_forgment_pwd);
        return sdk.findPwdDialog;
    }

    /** Waits until no request is showing its progress dialog. */
    static void quiet() throws Exception {
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

    /** Binds mail from the user centre with the code the server sent, back in the user centre. */
    static void bindMail(String mail) throws Exception {
        click(sdk.functionDialog, R.id.btn_bind_mail);
        type(sdk.bindMailDialog, R.id.edt_mc_platform_register_account, mail);
        click(sdk.bindMailDialog, R.id.btn_send_checkcode);
        type(sdk.bindMailDialog, R.id.edt_mc_platform_register_password, code(mail));
        click(sdk.bindMailDialog, R.id.btn_bind_user);
        until(() -> sdk.functionDialog != null);
        quiet();
    }

    /** The code the server last mailed to mail (waits for it). */
    static String code(String mail) throws Exception {
        until(() -> log("mail code to " + mail) != null);
        String line = log("mail code to " + mail);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /** The server's last log line containing part, or null. */
    static String log(String part) {
        String found = null;
        for (String line : SdkServer.log()) {
            if (line.contains(part)) found = line;
        }
        return found;
    }

    static void click(DialogFragment dialog, int id) {
        Game.idle();
        dialog.getView().findViewById(id).performClick();
        Game.idle();
    }

    static void type(DialogFragment dialog, int id, String text) {
        Game.idle();
        ((TextView) dialog.getView().findViewById(id)).setText(text);
    }

    static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** Waits until a toast with text has been shown; false if none came. */
    static boolean shown(String text) throws Exception {
        until(() -> ShadowToast.showedToast(text));
        return ShadowToast.showedToast(text);
    }

    static String string(int id) {
        return Game.game.getString(id);
    }
}
