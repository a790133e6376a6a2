/*
 * Shows the last used account with its last login time and logs it in automatically after a
 * three-second countdown unless the user acts first. onCreateView picks the account name and time
 * from stored preferences by user type, falling back to the latest stored account for the current
 * game, and then starts the timer. The timer's onFinish and a tap on the login button both lead to
 * showLoggingIn, which disables the button and calls the login listener held by the Builder.
 * Change-account, close and onDestroyView each cancel the timer, so the automatic login cannot
 * fire after them.
 */
package com.fenrevo.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.paysdk.entity.AccountInfo;
import com.fenrevo.paysdk.common2.AccountStore;
import com.fenrevo.paysdk.common2.AccountPrefs;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.TimeFormatter;
import com.fenrevo.paysdk.model.GameInfo;
import com.fenrevo.paysdk.callback.SdkCallback;
import com.fenrevo.paysdk.common.Constant;

@SuppressLint("ValidFragment")
public class UserQuickLoginDialog extends BaseDialog {
    /**
     * Assigned in onCreateView; the timer callbacks and showLoggingIn use it, so the timer must
     * not start before the view exists.
     */
    private Button loginButton = null;
    /**
     * The button's label from the layout, saved before the timer starts. Each tick appends the
     * seconds to this original text, not to the previous tick's text.
     */
    private String buttonText = "";
    private Builder callbacks;
    // 倒计时结束后自动登录
    private CountDownTimer countdownTimer = new CountDownTimer(3000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division plus 1 rounds up: 2999 → 3, 1500 → 2, 499 → 1. The label never
            // shows 0.
            int seconds = (int)(millisUntilFinished/1000) + 1;
            String text = buttonText+ "(" + seconds + "秒)";
            loginButton.setText(text);
        }
        @Override
        public void onFinish() {
            showLoggingIn();
        }
    };

    @SuppressLint("ValidFragment")
    public UserQuickLoginDialog(Context context) {
        this.context = context;
    }

    private void setCallbacks(Builder builder){
        callbacks = builder;
    }

    /**
     * Reached from onFinish or from a tap. Disabling the button stops a second tap from calling
     * onQuickLogin again; the dialog itself stays open.
     */
    private void showLoggingIn() {
        // setText with a string resource id shows the LOGIN_REQ text itself, not the number.
        loginButton.setText(ResourceUtil.getResourceId(context, "string", "LOGIN_REQ"));
        loginButton.setEnabled(false);
        if (callbacks.loginListener != null) {
            callbacks.loginListener.onQuickLogin();
        }
    }
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_hcplay_quick_login"),
                container, false);
        long loginTime;
        String accountName;
        // Account data is read through the SDK's activity context, not the dialog's own context.
        Activity activity = HcplayApiFactory.getInstance().getContext();
        // usertype picks which stored keys hold the name and the time; the FB, GP and YK types
        // each have their own pair of keys.
        long userType = AccountPrefs.getLong("usertype", activity);
        if (userType == Constant.MCH_USER_TYPE_FB) {
            loginTime = AccountPrefs.getLong("fbtime", activity);
            accountName = AccountPrefs.getString("fbname", activity);
        } else if (userType == Constant.MCH_USER_TYPE_GP) {
            loginTime = AccountPrefs.getLong("gptime", activity);
            accountName = AccountPrefs.getString("gpname", activity);
        } else if (userType == Constant.MCH_USER_TYPE_YK) {
            loginTime = AccountPrefs.getLong("yktime", activity);
            accountName = AccountPrefs.getString("ykaccount", activity);
        } else {
            // Any other user type uses the latest account stored for the current game id.
            AccountInfo account = AccountStore.getInstance().getLatestAccount(
                    HcplayApiFactory.getInstance().getContext(),
                    GameInfo.getInstance().getGameId());
            if (account != null) {
                accountName = account.getAccount();
                loginTime = account.getTime();
            } else {
                // With no stored account, a blank name and time 0 are shown. Both the current time
                // and loginTime are divided by 1000, treating stored times as milliseconds, so
                // TimeFormatter.format receives seconds.
                accountName = "";
                loginTime = 0;
            }
        }
        ((TextView) rootView.findViewById(ResourceUtil.getResourceId(context, "id",
                "show_id"))).setText(accountName);
        ((TextView) rootView.findViewById(ResourceUtil.getResourceId(context, "id",
                "login_time"))).setText(TimeFormatter.format(System.currentTimeMillis() / 1000,
                loginTime / 1000));
        loginButton = (Button) rootView.findViewById(ResourceUtil.getResourceId(context, "id",
                "btn_mc_user_login"));
        /*直接登录*/
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登录显示页面，触发登录
                countdownTimer.cancel();
                showLoggingIn();
            }
        });
        // Read after inflation and before countdownTimer.start below, so the ticks see the
        // layout's label.
        buttonText = loginButton.getText().toString();
        /*更换账号*/
        rootView.findViewById(ResourceUtil.getResourceId(context, "id",
                "btn_mc_change_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countdownTimer.cancel();
                // Cancels before dismissing, so no tick or automatic login runs between the tap
                // and onDestroyView.
                dismissAllowingStateLoss();
                if (callbacks.changeAccountListener != null) {
                    callbacks.changeAccountListener.onClick(v);
                }
            }
        });
        // A tap on the shown account frame acts the same as the change-account button.
        rootView.findViewById(ResourceUtil.getResourceId(context, "id",
                "show_user_frame")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countdownTimer.cancel();
                dismissAllowingStateLoss();
                if (callbacks.changeAccountListener != null) {
                    callbacks.changeAccountListener.onClick(v);
                }
            }
        });
        // Starts once per view creation. The taps on this screen and onDestroyView cancel it.
        countdownTimer.start();
        /*关闭弹窗*/
        rootView.findViewById(ResourceUtil.getResourceId(
                context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countdownTimer.cancel();
                dismissAllowingStateLoss();
                if (callbacks.closeListener != null) {
                    callbacks.closeListener.onClick(v);
                }
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key-up is consumed and does nothing else, so back neither closes the dialog
                // nor stops the countdown.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A dismissed or recreated view logs in no more.
        countdownTimer.cancel();
        super.onDestroyView();
    }

    /**
     * LoginManager 绑定快速登录回调
     */
    public interface Binder {
        /**
         * Returns void, unlike the mail dialog's Binder, so this call cannot be chained.
         */
        void setCallback(SdkCallback callback);
    }

    public static class Builder implements Binder {
        private Bundle arguments = new Bundle();
        private SdkCallback loginListener = null;
        private View.OnClickListener changeAccountListener = null;
        private View.OnClickListener closeListener = null;

        public Builder setChangeAccountListener(View.OnClickListener changeAccountListener) {
            this.changeAccountListener = changeAccountListener;
            return this;
        }

        public Builder setLoginListener(SdkCallback loginListener) {
            this.loginListener = loginListener;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener= closeListener;
            return this;
        }

        /**
         * The callback given through Binder becomes the quick-login listener, the same as calling
         * setLoginListener.
         */
        @Override
        public void setCallback(SdkCallback callback) {
            setLoginListener(callback);
        }

        /**
         * Passes this Builder itself, so the dialog reads its listeners when each event fires.
         */
        private UserQuickLoginDialog buildDialog(Context context) {
            UserQuickLoginDialog dialog = new UserQuickLoginDialog(context);
            dialog.setArguments(arguments);
            dialog.setCallbacks(this);
            return dialog;
        }

        public UserQuickLoginDialog show(Context context, FragmentManager fragmentManager){
            // Returns null when no FragmentManager is given, so callers must check the result
            // before using it.
            if (fragmentManager == null) {
                Logger.error("UserQuickLoginDialog", "show error : fragment manager is null.");
                return null;
            }
            UserQuickLoginDialog dialogFragment = buildDialog(context);
            Logger.info("UserQuickLoginDialog", "show PlatformLoginDialog.");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialogFragment, "UserQuickLoginDialog");
            ft.show(dialogFragment);
            // Allows state loss so show still works after the activity has saved its state.
            ft.commitAllowingStateLoss();
            return dialogFragment;
        }
    }
}
