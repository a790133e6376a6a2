/*
 * Shows a dialog where the signed-in user enters a mail address, requests a check code and binds
 * the address to the account. A builder gathers listeners and an SdkCallback, and show() commits
 * the dialog. onCreateView wires the views and reads the builder's fields whenever a button is
 * pressed. Sending a code starts a ten-second cooldown, kept in remainingSeconds and driven by a
 * CountDownTimer that rewrites the button label; onPause stops the timer and onResume restarts it
 * if time remains. Both actions go to the callback with values from UserSession, and leaving by
 * the back button, the close button or the Back key cancels the timer.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import com.fenrevo.paysdk.common2.ToastUtils;
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.callback.SdkCallback;
import com.fenrevo.paysdk.model.UserSession;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserBindMailDialog extends BaseDialog {
    private UserBindMailDialogBuilder builder;
    EditText mailEdit;
    EditText codeEdit;
    private Button sendCodeButton;

    /**
     * Seconds left in the cooldown: set to 10 on send, lowered by 0.5 on each tick and zeroed by
     * resetCountdown. This value, not the timer, decides whether onResume restarts the countdown.
     */
    private float remainingSeconds = 0;
    // Resend cooldown for the send-code button, updated every half second
    private final CountDownTimer countDownTimer = new CountDownTimer(10000, 500) {

        // Each 500 ms tick subtracts 0.5 and shows the floor of what is left. From 10, the values
        // 9.5 and 9.0 both show "(9)", and 0.5 shows "(0)". Going below zero cancels the timer and
        // calls onFinish directly to re-enable the button.
        public void onTick(long millisUntilFinished) {
            remainingSeconds -= 0.5;
            if (remainingSeconds < 0) {
                remainingSeconds = 0;
                countDownTimer.cancel();
                countDownTimer.onFinish();
            } else {
                sendCodeButton.setText(String.format("(%.0f)", Math.floor(remainingSeconds)));
            }
        }

        // Re-enables the button and restores its label. It runs either when the timer completes
        // its ten seconds or when onTick calls it.
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getStringByName("SEND_CODE"));
        }
    };

    @SuppressLint("ValidFragment")
    public UserBindMailDialog(Context context) {
        this.context = context;
    }

    /**
     * Looks both views up again on every focus change. The frame's pressed state follows focus,
     * and the icon is set to the mail-off drawable.
     */
    private void updateAccountFrame(View rootView, boolean hasFocus) {
        RelativeLayout accountEditFrame = (RelativeLayout)rootView.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_acc_frame"));
        ImageView accountEditIcon = (ImageView)rootView.findViewById(ResourceUtil.getResourceId(context, "id", "login_icon"));
        accountEditFrame.setPressed(hasFocus);
        accountEditIcon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "icon_mail_off"));
    }

    /**
     * Uses the frame and icon found once in onCreateView. The pressed state follows focus, and the
     * icon is set to the warn-off drawable.
     */
    private void updateCodeFrame(View rootView, boolean hasFocus, RelativeLayout codeEditFrame, ImageView codeEditIcon) {
        codeEditFrame.setPressed(hasFocus);
        codeEditIcon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "icon_warn_off"));
    }

    private void setBuilder(UserBindMailDialogBuilder builder) {
        this.builder = builder;
    }

    public void stopCountdown() {
        countDownTimer.cancel();
    }

    /**
     * Restarts only while cooldown time remains. A restart runs a fresh ten-second timer, but the
     * label keeps counting from the saved remainingSeconds; for example, from 6.5 the next tick
     * leaves 6.0 and shows "(6)".
     */
    public void startCountdown() {
        if (remainingSeconds > 0) {
            countDownTimer.start();
        }
    }

    /**
     * Cancels the timer, clears the remaining time and restores the button, so a later onResume
     * will not restart the cooldown. It needs sendCodeButton, so it only works after onCreateView
     * has run.
     */
    public void resetCountdown() {
        countDownTimer.cancel();
        remainingSeconds = 0;
        this.sendCodeButton.setEnabled(true);
        this.sendCodeButton.setText(getStringByName("SEND_CODE"));
    }


    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // make ui
        @SuppressLint("InflateParams") final View rootView = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_hcplay_user_bind_mail"), container, false);
        rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // The timer is cancelled on every way out of the dialog, so its ticks stop
                // updating the button after dismissal.
                UserBindMailDialog.this.countDownTimer.cancel();
                if(builder.onBackListener != null){
                    builder.onBackListener.onClick(v);
                }
            }
        });

        rootView.findViewById(ResourceUtil.getResourceId(context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                UserBindMailDialog.this.countDownTimer.cancel();
                if(builder.onCloseListener != null){
                    builder.onCloseListener.onClick(v);
                }
            }
        });

        this.mailEdit =  rootView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_account"));

        mailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @SuppressLint("UseCompatLoadingForDrawables")
            public void onFocusChange(View v, boolean hasFocus) {
                updateAccountFrame(rootView, hasFocus);
            }
        });

        // Found once and captured by the focus listener below, instead of being looked up on every
        // focus change.
        RelativeLayout codeEditFrame = (RelativeLayout)rootView.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_pwd_frame"));
        ImageView codeEditIcon = (ImageView)rootView.findViewById(ResourceUtil.getResourceId(context, "id", "login_pwd_icon"));
        this.codeEdit = (EditText)rootView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_password"));
        this.codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateCodeFrame(rootView, hasFocus, codeEditFrame, codeEditIcon);
            }
        });

        sendCodeButton = (Button) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_send_checkcode"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtils.hideKeyboard(context, v);
                String mail = mailEdit.getText().toString().trim();
                // An empty address shows a prompt and returns before the cooldown starts, so the
                // button stays enabled.
                if (StringUtil.isEmpty(mail))
                {
                    String message = getResources().getString(ResourceUtil.getResourceId(context, "string", "PLS_INPUT_MAIL"));
                    ToastUtils.showText(context, message);
                    return;
                }
                // The cooldown starts before the callback runs, so the button is disabled for ten
                // seconds whatever the callback does, or when no callback is set.
                remainingSeconds = 10;
                sendCodeButton.setEnabled(false);
                countDownTimer.start();
                // The typed address is passed as the fourth argument, the session token as the
                // user id, and the constant 2 as the last argument. If no callback is set, only
                // the cooldown runs.
                if (builder.callback != null) {

                    String account = UserSession.getInstance().getAccount();
                    int type = UserSession.getInstance().session.getUserType();
                    String token = UserSession.getInstance().getToken();
                    builder.callback.onSendMailCode(
                                type,
                                token,
                                account,
                                mail,
                                2);
                }
            }
        });

        rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_bind_user")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.hideKeyboard(context, v);
                String code = codeEdit.getText().toString().trim();
                String mail = mailEdit.getText().toString().trim();
                String message = null;
                // Mail is checked before code, so when both are empty only the mail prompt shows.
                // The toast at the end runs only for these two empty cases.
                if (StringUtil.isEmpty(mail))
                {
                    message = getResources().getString(ResourceUtil.getResourceId(context, "string", "PLS_INPUT_MAIL"));
                }
                else if (StringUtil.isEmpty(code))
                {
                    message = getResources().getString(ResourceUtil.getResourceId(context, "string", "PLS_INPUT_CHECKCODE"));
                } else {

                    // Valid input goes to the callback along with the session's user type, open id
                    // and account. The dialog stays open and no toast appears, so whatever happens
                    // next is left to the callback.
                    if (builder.callback != null) {
                        String account = UserSession.getInstance().getAccount();
                        int type = UserSession.getInstance().session.getUserType();
                        String openId  = UserSession.getInstance().session.getOpenId();
                        builder.callback.onBindMail(type, openId, account, mail, code);
                    }
                    return;
                }
                ToastUtils.showText(context, message);
            }
        });
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Same Back handling as the close button: acts on release, cancels the timer, and
                // returns the caller's result or true.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                    dismissAllowingStateLoss();
                    UserBindMailDialog.this.countDownTimer.cancel();
                    if(builder.onKeyListener != null){
                        return builder.onKeyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }
    /**
     * Contract for attaching the SdkCallback that receives the send-code and bind requests. The
     * builder's implementation returns the builder type, so calls can still be chained.
     */
    public interface Binder {
        Binder setCallback(SdkCallback callback);
    }

    /**
     * The dialog reads these listeners and the callback when events happen, so setting them after
     * show() still takes effect.
     */
    public static class UserBindMailDialogBuilder implements Binder {
        private DialogInterface.OnKeyListener onKeyListener;
        private View.OnClickListener onBackListener;
        private View.OnClickListener onCloseListener;
        private Bundle arguments = new Bundle();
        private SdkCallback callback;

        /**
         * 根据当前的构建步骤创建一个绑定邮箱对话框并返回。
         * @param context
         * @return UserBindMailDialog
         */
        private UserBindMailDialog build(Context context) {
            UserBindMailDialog dialog = new UserBindMailDialog(context);
            dialog.setArguments(arguments);
            dialog.setBuilder(this);
            return dialog;
        }


        public UserBindMailDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
            return this;
        }


        public UserBindMailDialogBuilder setOnCloseListener(View.OnClickListener onCloseListener) {
            this.onCloseListener = onCloseListener;
            return this;
        }

        public UserBindMailDialogBuilder setCallback(SdkCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 显示一个绑定邮箱对话框
         * @param context
         * @param fragmentManager 父界面的FragmentManager
         * @return UserBindMailDialog 对话框对象，fragmentManager为空时返回null
         */
        public UserBindMailDialog show(Context context, FragmentManager fragmentManager) {
            // 检查FragmentManager
            if (fragmentManager == null) {
                Logger.error("UserBindMailDialog", "show error : fragment manager is null.");
                return null;
            }

            UserBindMailDialog instance = build(context);

            // 显示dialog
            Logger.info("UserBindMailDialog", "show PlatformLoginDialog.");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(instance, "UserBindMailDialog");
            ft.show(instance);
            // As in the other dialog, the commit succeeds even after the host has saved its state,
            // but the transaction is lost if that state is later restored.
            ft.commitAllowingStateLoss();

            return instance;
        }

        public UserBindMailDialogBuilder setOnBackListener(View.OnClickListener onBackListener) {
            this.onBackListener = onBackListener;
            return this;
        }

    }

    /**
     * Leaves context and builder unset, yet onCreateView reads both.
     */
    public UserBindMailDialog() {

    }

    @Override
    public void onPause() {
        // Stops the ticks while the dialog is paused; remainingSeconds keeps its value for
        // onResume.
        stopCountdown();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restarts the timer only if the cooldown was still running when the dialog paused.
        startCountdown();
        super.onResume();
    }
}
