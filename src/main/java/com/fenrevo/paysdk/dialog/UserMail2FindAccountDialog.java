/*
 * Shows a dialog where the user enters a mail address to find an account, then locks the submit
 * button for ten seconds while a countdown label runs. The nested Builder collects listeners and
 * adds the dialog through a fragment transaction in show. The dialog keeps a reference to that
 * Builder and reads its listeners only when a button or key event fires. The submit handler sets
 * countdownSeconds and starts the timer; onTick lowers the count and relabels the button, and
 * onFinish restores it. onPause stops the timer, and onResume restarts it only while seconds
 * remain.
 */
package com.fenrevo.paysdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.common2.ToastUtils;
import com.fenrevo.paysdk.callback.SdkCallback;

/**
 * 账号找回,邮箱账号绑定
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserMail2FindAccountDialog extends BaseDialog {
    /**
     * Seconds left in the button lockout, lowered by 0.5 on each tick; 0 means no lockout is
     * running, which startCountdown checks.
     */
    private float countdownSeconds = 0f;
    private Button bindButton;
    EditText mailInput;
    /**
     * Runs 10 s with a tick every 500 ms, matching the 10 seconds set on submit, so 20 ticks of
     * 0.5 bring countdownSeconds to 0.
     */
    private final CountDownTimer countdownTimer = new CountDownTimer(10000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            countdownSeconds -= 0.5;
            // This branch ends the lockout on the tick that reaches 0, so a pause before onFinish
            // cannot leave it disabled. After a resume the restarted timer runs a fresh 10 s, but
            // countdownSeconds continues from where it stopped. For example, if paused at 4, it
            // reaches 0 after 8 ticks, and this ends the lockout then instead of holding the
            // button for the rest of the run.
            if (countdownSeconds <= 0) {
                countdownSeconds = 0;
                countdownTimer.cancel();
                // onFinish is called by hand because cancel stops the timer before it would call
                // onFinish itself.
                countdownTimer.onFinish();
            } else {
                // Shows the floor of the remaining seconds: 9.5 and 9.0 both show "(9)", so each
                // number stays up for two ticks.
                bindButton.setText(String.format("(%.0f)", Math.floor(countdownSeconds)));
            }
        }
        @Override
        public void onFinish() {
            bindButton.setEnabled(true);
            bindButton.setText(getStringByName("BTN_OK"));
        }
    };
    /**
     * Set only by Builder.buildDialog. The handlers read its listener fields at event time, so
     * setters called on the Builder after show still take effect.
     */
    private Builder callbacks;

    public UserMail2FindAccountDialog() {
    }

    @SuppressLint("ValidFragment")
    public UserMail2FindAccountDialog(Context context) {
        this.context = context;
    }

    /**
     * Marks the input frame as pressed while the mail field has focus, and sets the login icon
     * drawable. The views are looked up by resource name on each call, which is why the root view
     * is passed in.
     */
    private void setFocusState(View view, boolean hasFocus) {
        RelativeLayout layout = (RelativeLayout) view
                .findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_acc_frame"));
        ImageView loginIcon = (ImageView) view.findViewById(ResourceUtil.getResourceId(context, "id", "login_icon"));
        layout.setPressed(hasFocus);
        loginIcon.setImageResource(ResourceUtil
                .getResourceId(context, "drawable", "icon_mail_off"));
    }

    private void setCallbacks(Builder builder) {
        callbacks = builder;
    }

    public void cancelCountdown() {
        countdownTimer.cancel();
    }

    /**
     * Resumes a lockout that onPause cut short. When countdownSeconds is 0, nothing starts and the
     * button keeps its current state.
     */
    public void startCountdown() {
        if (countdownSeconds > 0) {
            countdownTimer.start();
        }
    }

    /**
     * Ends any lockout at once and restores the button label. bindButton is assigned in
     * onCreateView, so this must run only after the view exists.
     */
    public void resetCountdown() {
        countdownTimer.cancel();
        countdownSeconds = 0f;
        bindButton.setEnabled(true);
        bindButton.setText(getStringByName("BTN_OK"));
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layouts and ids are resolved by name through ResourceUtil and context rather than
        // through generated resource constants.
        final View rootView = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_hcplay_user_mail2bind_account"),
                container, false);
        rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_platform_goback"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses before calling the back listener, so the listener runs with
                        // the dialog already closing. dismissAllowingStateLoss also works after
                        // the activity has saved its state.
                        dismissAllowingStateLoss();
                        if (callbacks.backListener != null) {
                            callbacks.backListener.onClick(view);
                        }
                    }
                });
        /*关闭弹窗*/
        rootView.findViewById(ResourceUtil.getResourceId(
                context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callbacks.closeListener != null) {
                    callbacks.closeListener.onClick(v);
                }
            }
        });
        mailInput = (EditText) rootView
                .findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_account"));
        mailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                    setFocusState(rootView, hasFocus);
            }
        });
        bindButton = (Button)rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_bind_user"));
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.hideKeyboard(context, view);
                // Trimmed, so input of only spaces counts as empty: it shows the PLS_INPUT_MAIL
                // toast and starts no lockout.
                String mail = mailInput.getText().toString().trim();
                if (StringUtil.isEmpty(mail)) {
                    String message = getResources().getString(ResourceUtil.getResourceId(context, "string", "PLS_INPUT_MAIL"));
                    ToastUtils.showText(context, message);
                } else {
                    // start only posts the first tick to the main thread's handler, so
                    // countdownSeconds is already 10 when onTick first runs.
                    countdownTimer.start();
                    countdownSeconds = 10f;
                    // The button is disabled even when no submit listener is set, and it stays
                    // disabled until the countdown ends or resetCountdown runs.
                    bindButton.setEnabled(false);
                    if (callbacks.submitListener != null) {
                        callbacks.submitListener.onFindAccount(mail);
                    }
                }
            }
        });
        // Turns off the dialog's own cancel on back or outside touch; the key listener below
        // handles back instead.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up is handled; key-down returns false, so one press dismisses once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    if (callbacks.keyListener != null) {
                        // The custom listener's return value decides whether the back event is
                        // consumed; the dialog is already dismissed in either case.
                        return callbacks.keyListener.onKey(dialog, keyCode, event);
                    }
                    return true; // 表示已经处理,不再需要继续了
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        // Stops the ticks while the dialog is paused; countdownSeconds keeps its value for
        // startCountdown in onResume.
        cancelCountdown();
        super.onPause();
    }

    @Override
    public void onResume() {
        startCountdown();
        super.onResume();
    }

    /**
     * Lets a caller set the submit callback; Builder narrows the return type to itself so calls
     * can be chained.
     */
    public interface Binder {
        Binder setCallback(SdkCallback callback);
    }

    public static class Builder implements Binder {
        /**
         * An empty bundle, passed unchanged as the dialog's arguments.
         */
        private Bundle arguments = new Bundle();
        private SdkCallback submitListener;
        private View.OnClickListener backListener;
        private View.OnClickListener closeListener;
        private DialogInterface.OnKeyListener keyListener;

        /**
         * 点击提交按钮以后的回调
         */
        public Builder setCallback(SdkCallback submitListener) {
            this.submitListener = submitListener;
            return this;
        }

        /**
         * 点击返回按钮以后的回调
         * @param backListener 回调函数
         */
        public Builder setBackListener(View.OnClickListener backListener) {
            this.backListener = backListener;
            return this;
        }

        /**
         * 点击关闭按钮以后的回调
         * @param closeListener 回调函数
         */
        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        /**
         * 捕获到返回事件的回调, 用来定制BACK按钮的事件
         * @param keyListener 回调函数
         */
        public Builder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        /**
         * Hands this Builder to the dialog instead of copying the listeners out of it.
         */
        private UserMail2FindAccountDialog buildDialog(Context context) {
            UserMail2FindAccountDialog dialog = new UserMail2FindAccountDialog(context);
            dialog.setArguments(arguments);
            dialog.setCallbacks(this);
            return dialog;
        }

        /**
         * 展示出来
         * @param context 上下文
         * @param fragmentManager FragmentManager
         * @return 对话框实例本身
         */
        public UserMail2FindAccountDialog show(Context context, FragmentManager fragmentManager) {
            // Returns null when no FragmentManager is given, so callers must check the result
            // before using it.
            if (fragmentManager == null) {
                Logger.error("UserMail2FindAccountDialog", "show error : fragment manager is null.");
                return null;
            }
            UserMail2FindAccountDialog dialogFragment = buildDialog(context);
            Logger.info("UserMail2FindAccountDialog", "show PlatformLoginDialog.");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialogFragment, "UserMail2FindAccountDialog");
            ft.show(dialogFragment);
            // commitAllowingStateLoss lets show succeed after the activity has saved its state,
            // though the added dialog can then be lost when that state is restored.
            ft.commitAllowingStateLoss();
            return dialogFragment;
        }
    }

}
