/*
 * Shows the account and email of the current session in a fragment dialog that only
 * InfoDialogBuilder.show creates, and the builder hands itself to the dialog. onCreateView fills
 * the two text views from UserSession right away, then asks LoginManager for fresh data, so the
 * first values come from whatever the session already holds. setCancelable(false) stops the
 * framework from cancelling the dialog. Closing is then left to the go-back button, the close
 * button and the back-key listener. Each of them dismisses the dialog first and then calls the
 * matching builder listener, if one was set.
 */
package com.fenrevo.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.callback.SdkCallback;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.model.UserSession;

/**
 * 个人信息：账号和绑定的邮箱，打开时从服务器获取
 */
@SuppressLint("ValidFragment")
public class UserInfoDialog extends BaseDialog {

    /**
     * Set by InfoDialogBuilder.show before the dialog is added. The click and key handlers read it
     * with no null check, so it must be in place before any view can be used.
     */
    private InfoDialogBuilder builder;
    private TextView accountText;
    private TextView mailText;

    @SuppressLint("ValidFragment")
    public UserInfoDialog(Context context) {
        // Stored in the inherited field that onCreateView uses to look up the layout and view ids
        // by name.
        this.context = context;
    }

    private void setBuilder(InfoDialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * 显示会话中的用户信息，服务器返回后由LoginManager.onUserInfoLoaded再次调用
     */
    public void showUserInfo() {
        // accountText stays null until onCreateView has run, so an early call does nothing and
        // leaves the filling to onCreateView.
        if (accountText == null) {
            return;
        }
        String mail = UserSession.getInstance().session.getEmail();
        accountText.setText(UserSession.getInstance().getAccount());
        // When StringUtil reports the email empty, the uc_mail_unbound string resource is shown in
        // its place.
        mailText.setText(StringUtil.isEmpty(mail) ? getStringByName("uc_mail_unbound") : mail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_hcplay_user_info"), container, false);
        accountText = root.findViewById(ResourceUtil.getResourceId(context, "id", "txt_user_account"));
        mailText = root.findViewById(ResourceUtil.getResourceId(context, "id", "txt_user_mail"));
        root.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another screen does so after this one is already going.
                dismissAllowingStateLoss();
                if (builder.backListener != null) {
                    builder.backListener.onClick(v);
                }
            }
        });
        root.findViewById(ResourceUtil.getResourceId(context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.closeListener != null) {
                    builder.closeListener.onClick(v);
                }
            }
        });
        // Order matters: the fields show the cached session at once, and only then is the request
        // sent that later refreshes them.
        showUserInfo();
        LoginManager.getInstance().requestUserInfo(context);

        // Because the dialog is not cancellable, the back key does nothing here unless the key
        // listener set below handles it.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one back press dismisses once instead of on both
                // down and up. With no keyListener the method returns true and the key is
                // consumed; otherwise the listener's answer decides.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    return builder.keyListener != null ? builder.keyListener.onKey(dialog, keyCode, event) : true;
                }
                // Other keys, and the down event of back, are passed on untouched.
                return false;
            }
        });
        return root;
    }

    public interface Binder {
        Binder setCallback(SdkCallback callback);
    }

    /**
     * The same builder instance stays shared with the dialog it shows, so a setter called after
     * show still changes what the handlers run on the next click.
     */
    public static class InfoDialogBuilder implements Binder {
        /**
         * An empty Bundle given to every dialog as its arguments. Calling show twice hands the
         * same Bundle object to both dialogs.
         */
        private final Bundle arguments = new Bundle();
        private View.OnClickListener closeListener;
        private View.OnClickListener backListener;
        private DialogInterface.OnKeyListener keyListener;
        private SdkCallback callback;

        public InfoDialogBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public InfoDialogBuilder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public InfoDialogBuilder setBackListener(View.OnClickListener backListener) {
            this.backListener = backListener;
            return this;
        }

        public InfoDialogBuilder setCallback(SdkCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * When fm is null this logs and returns null. Otherwise the dialog is added under the tag
         * UserInfoDialog and committed with state loss allowed, so show does not throw after the
         * host has saved its state.
         */
        public UserInfoDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                Logger.error("UserInfoDialog", "show error : fragment manager is null.");
                return null;
            }
            UserInfoDialog dialog = new UserInfoDialog(context);
            dialog.setArguments(arguments);
            dialog.setBuilder(this);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, "UserInfoDialog");
            ft.show(dialog);
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
