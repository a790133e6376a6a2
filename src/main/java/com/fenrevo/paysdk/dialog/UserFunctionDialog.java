/*
 * User center dialog fragment built through FunctionDialogBuilder, which collects click listeners,
 * a back key listener and an SdkCallback, then creates the dialog, attaches itself and adds it
 * with a state-loss-tolerant transaction. onCreateView reads that builder, inflates the layout by
 * resource name, wires each button so a tap dismisses the dialog before its listener runs, hides
 * guest binding for non-guest users and asks LoginManager to fetch user info. Because onCreateView
 * reads the builder, the dialog has to be created through show(), which sets it before committing.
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

import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.callback.SdkCallback;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.model.UserSession;

/**
 * 用户中心：个人信息、绑定游客、绑定邮箱、修改密码、退出登录
 */
@SuppressLint("ValidFragment")
public class UserFunctionDialog extends BaseDialog {

    /**
     * Set only by show(); onCreateView and the key listener read its fields.
     */
    private FunctionDialogBuilder builder;

    @SuppressLint("ValidFragment")
    public UserFunctionDialog(Context context) {
        // Kept for the by-name resource lookups in onCreateView and bindButton.
        this.context = context;
    }

    private void setBuilder(FunctionDialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * 点击后先关闭本对话框，再调用对应的回调
     */
    private void bindButton(View root, String idName, final View.OnClickListener listener) {
        // The id is resolved from its name, so the layout's ids must match these strings exactly.
        root.findViewById(ResourceUtil.getResourceId(context, "id", idName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AllowingStateLoss variant avoids an exception when the host's state was
                // already saved.
                dismissAllowingStateLoss();
                // A null listener means the tap only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_hcplay_user_function"), container, false);
        bindButton(root, "mch_tv_login_close", builder.closeListener);
        bindButton(root, "btn_user_info", builder.infoListener);
        bindButton(root, "btn_bind_yk", builder.ykBindChooseListener);
        bindButton(root, "btn_bind_mail", builder.bindMailListener);
        bindButton(root, "btn_change_pwd", builder.changePwdListener);
        // 只有游客才能绑定账号
        if (UserSession.getInstance().session.getUserType() != Constant.MCH_USER_TYPE_YK) {
            root.findViewById(ResourceUtil.getResourceId(context, "id", "btn_bind_yk")).setVisibility(View.GONE);
        }
        // 退出登录
        bindButton(root, "btn_logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed by bindButton, whether or not a callback was
                // set.
                if (builder.callback != null) {
                    builder.callback.onLogout();
                }
            }
        });
        // 修改密码要用到绑定的邮箱，打开用户中心时从服务器获取
        LoginManager.getInstance().requestUserInfo(context);

        // Stops outside taps and the back key from cancelling the dialog on their own; the key
        // listener below handles back.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on key release means one back press dismisses once; the down event
                // falls through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    // With no key listener set, true consumes the event.
                    return builder.keyListener != null ? builder.keyListener.onKey(dialog, keyCode, event) : true;
                }
                return false;
            }
        });
        return root;
    }

    /**
     * FunctionDialogBuilder implements this and narrows setCallback's return type, so chained
     * calls keep the builder methods.
     */
    public interface Binder {
        Binder setCallback(SdkCallback callback);
    }

    public static class FunctionDialogBuilder implements Binder {
        private final Bundle arguments = new Bundle();
        private View.OnClickListener closeListener;
        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener infoListener;
        private View.OnClickListener ykBindChooseListener;
        private View.OnClickListener bindMailListener;
        private View.OnClickListener changePwdListener;
        /**
         * Its onLogout runs when the logout button is tapped.
         */
        private SdkCallback callback;

        public FunctionDialogBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public FunctionDialogBuilder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public FunctionDialogBuilder setInfoListener(View.OnClickListener infoListener) {
            this.infoListener = infoListener;
            return this;
        }

        public FunctionDialogBuilder setYkBindChooseListener(View.OnClickListener ykBindChooseListener) {
            this.ykBindChooseListener = ykBindChooseListener;
            return this;
        }

        public FunctionDialogBuilder setBindMailListener(View.OnClickListener bindMailListener) {
            this.bindMailListener = bindMailListener;
            return this;
        }

        public FunctionDialogBuilder setChangePwdListener(View.OnClickListener changePwdListener) {
            this.changePwdListener = changePwdListener;
            return this;
        }

        public FunctionDialogBuilder setCallback(SdkCallback callback) {
            this.callback = callback;
            return this;
        }

        public UserFunctionDialog show(Context context, FragmentManager fm) {
            // Logs and returns null, so callers must check the result.
            if (fm == null) {
                Logger.error("UserFunctionDialog", "show error : fragment manager is null.");
                return null;
            }
            // Each call makes a new dialog, so one builder can back several.
            UserFunctionDialog dialog = new UserFunctionDialog(context);
            dialog.setArguments(arguments);
            // Must be set before the commit, since onCreateView runs later and reads the builder.
            dialog.setBuilder(this);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, "UserFunctionDialog");
            ft.show(dialog);
            // Allows showing after onSaveInstanceState without throwing, though the dialog may
            // then be lost on restore.
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
