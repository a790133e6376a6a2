/*
 * Shows a password dialog in two modes chosen by Builder.setMode: mode 1 changes the password of
 * the signed-in user, taking account, mail, token and user type from UserSession, and any other
 * value resets a forgotten password from an account and mail typed into the form. Builder stores
 * listeners and an SdkCallback, then creates the dialog and adds it through a FragmentManager.
 * onCreateView reads builder.mode to pick the title and frames. It then wires text watchers that
 * check the new password as it is typed, a send-code button whose countdown is shared with onPause
 * and onResume, and a submit button that calls SdkCallback.onResetPassword.
 */
package com.fenrevo.paysdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevo.paysdk.callback.SdkCallback;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.common2.ToastUtils;
import com.fenrevo.paysdk.model.UserSession;
import com.fenrevo.paysdk.common.Constant;

import java.util.regex.Pattern;

/**
 * The builder field must be set before onCreateView runs, because nearly every listener there
 * reads builder.mode or one of the builder's listeners; Builder.createDialog sets it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserChangePwdDialog extends BaseDialog
{
    /**
     * Assigned in onCreateView. Each password watcher reads both password inputs, so both are
     * assigned before any text can be typed.
     */
    EditText newPwdInput;
    EditText confirmPwdInput;
    EditText checkCodeInput;
    TextView pwdTip;
    TextView confirmTip;
    /**
     * pwdValid is true only when the last edit of the new password passed the character, length
     * and match checks; pwdMatched is true when the confirm field is empty or equal to it. Only
     * the watchers set them; the submit button rechecks the text on its own.
     */
    boolean pwdValid;
    boolean pwdMatched;
    /**
     * These hold the last error message for the new password and for the confirm field. The submit
     * button also writes pwdError for a missing account or mail, and confirmError for a missing
     * code.
     */
    String pwdError = "";
    String confirmError = "";

    private Builder builder;
    private Button sendCodeButton;
    /**
     * Seconds left before the send-code button is enabled again. Zero means no countdown is in
     * progress, and startCountdown relies on that.
     */
    private float countdownSeconds = 0.0f;
    /**
     * The timer runs for 10 seconds and ticks every 500 ms, but the visible count comes from
     * countdownSeconds. A restart after onResume therefore continues from the remaining value
     * rather than from 10.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(10000, 500) {
        @Override
        @SuppressLint("DefaultLocale")
        public void onTick(long millisUntilFinished) {
            // Each tick takes half a second off the count. Dropping below zero cancels the timer
            // and calls onFinish directly, so the button is restored even if the timer itself
            // still has time left.
            countdownSeconds -= 0.5;
            if (countdownSeconds < 0) {
                countdownSeconds = 0f;
                countdownTimer.cancel();
                onFinish();
            } else {
                // Example: with 9.5 seconds left, floor gives 9 and the button shows (9); the %.0f
                // format prints no fraction.
                sendCodeButton.setText(String.format("(%.0f)", Math.floor(countdownSeconds)));
            }
        }

        @Override
        public void onFinish() {
            // Runs when the 10 seconds end, or when onTick sees the count fall below zero. It
            // re-enables the button with its send-code label.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getStringByName("SEND_CODE"));
        }
    };

    /**
     * Called from onPause. countdownSeconds keeps its value so that onResume can continue from it.
     */
    public void stopCountdown() {
        countdownTimer.cancel();
    }

    public void startCountdown() {
        // A zero count means no code was requested or the countdown already ended, so nothing
        // restarts.
        if (countdownSeconds > 0f) {
            countdownTimer.start();
        }
    }

    /**
     * Cancels any running countdown and puts the button straight back in its ready state.
     */
    public void resetCountdown() {
        countdownTimer.cancel();
        countdownSeconds = 0f;
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText(getStringByName("SEND_CODE"));
    }

    /**
     * Empty constructor so the fragment framework can recreate the dialog. An instance made this
     * way has no builder until setBuilder is called.
     */
    public UserChangePwdDialog() {
    }

    @SuppressLint("ValidFragment")
    public UserChangePwdDialog(Context context) {
        // Stores the context used for every ResourceUtil lookup and toast in this dialog.
        this.context = context;
    }


    /**
     * Called only by Builder.createDialog. onCreateView reads the mode, the listeners and the
     * callback from this object.
     */
    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Looks up the account frame and its icon in rootView on each focus change, and sets the
     * frame's pressed state from hasFocus.
     */
    private void setAccountFrameFocus(final View rootView, boolean hasFocus) {
        RelativeLayout accLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_acc_frame"));
        ImageView iconImg = (ImageView) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "login_icon"));
        accLayout.setPressed(hasFocus);
        iconImg.setImageResource(ResourceUtil.getResourceId(context, "drawable", "hcicon_user_off"));
    }

    /**
     * Same lookup-and-press pattern as the account frame, applied to the mail frame and its icon.
     */
    private void setMailFrameFocus(final View rootView, boolean hasFocus) {
        RelativeLayout mailLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "mail_edit_frame"));
        ImageView iconImg = (ImageView) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "mail_edit_icon"));
        mailLayout.setPressed(hasFocus);
        iconImg.setImageResource(ResourceUtil.getResourceId(context, "drawable", "icon_mail_off"));
    }

    /**
     * Shared by both password inputs. Each caller passes the frame and icon it captured in
     * onCreateView.
     */
    private void setPwdFocus(boolean hasFocus, RelativeLayout pwdLayout, ImageView iconImg) {
        pwdLayout.setPressed(hasFocus);
        iconImg.setImageResource(ResourceUtil.getResourceId(context, "drawable", "hcicon_lock_off"));
    }

    /**
     * Used by the check-code input, with the frame and icon captured in onCreateView.
     */
    private void setCheckCodeFocus(boolean hasFocus, RelativeLayout codeLayout, ImageView iconImg) {
        codeLayout.setPressed(hasFocus);
        iconImg.setImageResource(ResourceUtil.getResourceId(context, "drawable", "icon_warn_off"));
    }

    /**
     * Sizes the dialog from the shorter screen side, so the result is the same in both
     * orientations.
     */
    @Override
    protected void setDialogSize() {

        Window window = getDialog().getWindow();
        assert window != null;
        WindowManager wm = window.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a 1080 by 1920 portrait screen uses 1080, giving a width of 950 and a height of
        // 800. A 1920 by 1080 landscape screen also uses 1080 and gets the same 950 by 800.
        if (width >= height) {
            lp.width = (int) (height * 0.87962963D);
        } else {
            lp.width = (int) (width * 0.87962963D);
        }
        if (width >= height) {
            lp.height = (int) (height * 0.740740741D);
        } else {
            lp.height = (int) (width * 0.740740741D);
        }
        Logger.d("UserChangePwd","window size:(" +    width + "," + height + ")");
        Logger.d("UserChangePwd","dialog size:(" +    window.getAttributes().width + "," + window.getAttributes().height + ")");

        window.setGravity(Gravity.CENTER);
    }

    /**
     * Narrow view of Builder that exposes only setCallback and returns a Binder, so calls can be
     * chained.
     */
    public interface Binder {
        Binder setCallback(SdkCallback callback);
    }

    /**
     * Collects the mode, the listeners and the callback, then creates and shows the dialog. The
     * dialog keeps a reference to this builder and reads its fields when the view is created.
     */
    public static class Builder implements Binder {
        /**
         * Passed as the fragment arguments; nothing is put into it here.
         */
        private final Bundle args;
        /**
         * Back-button and back-key listeners come in pairs. The forget ones are used when mode is
         * not 1, the user ones when mode is 1.
         */
        private View.OnClickListener forgetBackListener;
        private View.OnClickListener userBackListener;
        private DialogInterface.OnKeyListener forgetKeyListener;
        private DialogInterface.OnKeyListener userKeyListener;
        /**
         * Receives the send-code and reset-password requests. When it is null, both buttons still
         * validate input, but no request is passed on.
         */
        private SdkCallback callback;
        private View.OnClickListener closeListener;
        /**
         * A value of 1 selects the signed-in change-password flow. Any other value, including the
         * default 0, selects the forgot-password flow.
         */
        private int mode;

        public Builder() {
            args = new Bundle();
        }

        /**
         * Links the new dialog to this builder. The dialog is not shown until show adds it to a
         * transaction.
         */
        private UserChangePwdDialog createDialog(Context context) {
            UserChangePwdDialog dialog = new UserChangePwdDialog(context);
            dialog.setArguments(args);
            dialog.setBuilder(this);
            return dialog;
        }


        public Builder setForgetBackListener(View.OnClickListener listener) {
            this.forgetBackListener = listener;
            return this;
        }


        public Builder setUserKeyListener(DialogInterface.OnKeyListener userKeyListener) {
            this.userKeyListener = userKeyListener;
            return this;
        }


        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setCallback(SdkCallback callback) {
            this.callback = callback;
            return this;
        }


        /**
         * Returns null without creating a dialog when fragmentManager is null. Otherwise it adds
         * the dialog under the tag UserChangePwd and commits with state loss allowed, so the call
         * does not throw if the host has already saved its state. The transaction is carried out
         * later, not during this call.
         */
        public UserChangePwdDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                Logger.e("UserChangePwd", "show error : fragment manager is null.");
                return null;
            }
            UserChangePwdDialog dialog = createDialog(context);
            Logger.i("UserChangePwd", "show PlatformLoginDialog.");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "UserChangePwd");
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }

        /**
         * Unlike the other setters, this one returns nothing and cannot be chained. The mode must
         * be set before the dialog's view is created.
         */
        public void setMode(int mode) {
            this.mode = mode;
        }


        public Builder setForgetKeyListener(DialogInterface.OnKeyListener forgetKeyListener) {
            this.forgetKeyListener = forgetKeyListener;
            return this;
        }

        public Builder setUserBackListener(View.OnClickListener userBackListener) {
            this.userBackListener = userBackListener;
            return this;
        }
    }

    /**
     * Inflates the layout, fills in the title and visible frames for the mode, and wires every
     * input and button. The builder must already be set, since nearly every step reads it.
     */
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_hcplay_user_change_pwd"), container, false);
        TextView dialogTitle = (TextView) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "DLG_TITLE"));
        String title = "";
        // In mode 1 the header gets the change-password title, and dialogTitle is then pointed at
        // the mail text view, which receives the masked email of the signed-in user. Otherwise the
        // header gets the forgot-password title.
        if (builder.mode == 1) {
            dialogTitle.setText(getResources().getString(ResourceUtil.getResourceId(context, "string", "TITLE_USER_CHANAGE_PWD")));
            dialogTitle = (TextView)rootView.findViewById(ResourceUtil.getResourceId(context, "id", "text_show_mail"));
            title  = StringUtil.maskEmail(UserSession.getInstance().getEmail());
        } else {
            title = getResources().getString(ResourceUtil.getResourceId(context, "string", "TITLE_USER_FORGET_PWD"));
        }

        dialogTitle.setText(title);
        // Both frame sets are looked up in either mode, because the visibility switch below needs
        // all of them.
        final RelativeLayout mailFrame = rootView.findViewById(ResourceUtil.getResourceId(context, "id", "mail_edit_frame"));

        final RelativeLayout accountFrame = rootView.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_acc_frame"));
        final LinearLayout hasMailFrame = rootView.findViewById(ResourceUtil.getResourceId(context, "id", "has_mail_frame"));

        final EditText mailInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_email"));
        // Focus on the mail or account input only changes how its frame looks.
        mailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setMailFrameFocus(rootView, hasFocus);
            }
        });

        final EditText accountInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_account"));
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setAccountFrameFocus(rootView, hasFocus);
            }
        });
        // Mode 1 shows the bound mail instead of the account and mail inputs
        if(builder.mode==1){
            mailFrame.setVisibility(View.GONE);
            accountFrame.setVisibility(View.GONE);
            hasMailFrame.setVisibility(View.VISIBLE);
        }else {
            mailFrame.setVisibility(View.VISIBLE);
            hasMailFrame.setVisibility(View.GONE);
            accountFrame.setVisibility(View.VISIBLE);
        }
        // Back button: dismisses the dialog, stops the countdown, then passes the click to the
        // mode's back listener. With no listener set, the dialog simply closes.
        rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_platform_goback"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAllowingStateLoss();
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }

                        View.OnClickListener backListener;
                        if (builder.mode == 1) {
                            if (builder.userBackListener == null) {
                                return;
                            }
                            backListener = builder.userBackListener;
                        } else {
                            if (builder.forgetBackListener == null) {
                                return;
                            }
                            backListener = builder.forgetBackListener;
                        }

                        backListener.onClick(view);
                    }
                });

        // Close button: dismisses the dialog and stops the countdown, then calls closeListener if
        // one was set. The same listener is used in both modes.
        rootView.findViewById(ResourceUtil.getResourceId(context, "id", "mch_tv_login_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAllowingStateLoss();
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }
                        if (builder.closeListener != null) {
                            builder.closeListener.onClick(view);
                        }
                    }
                });



        final RelativeLayout pwdFrame = (RelativeLayout) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_pwd_frame"));
        final ImageView pwdIcon = (ImageView) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "login_pwd_icon"));
        pwdTip = (TextView) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_register_pwd_tips"));
        confirmTip = (TextView) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_register_pwd_tips2"));
        newPwdInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_password"));
        // Rechecks the new password after every edit, in this order: letters and digits only, then
        // 6 to 18 characters, then agreement with the confirm field. The first failing check sets
        // pwdError and its tip. An empty field keeps the tip hidden even though pwdError is set.
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newPwd = newPwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();
                // Cleared first, so any failing check below leaves the password marked invalid.
                pwdValid = false;

                // The pattern needs at least one character, so an empty field also fails here.
                // Example: abc_12 fails, while abc123 passes.
                if (!Pattern.matches("[A-Za-z0-9]+", newPwd)) {
                    if (newPwd.length() == 0) {
                        pwdTip.setVisibility(View.GONE);
                    } else {
                        pwdTip.setVisibility(View.VISIBLE);
                    }

                    pwdError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_regex"));
                    pwdTip.setText(pwdError);

                } else {
                    pwdError = "";
                    pwdTip.setVisibility(View.GONE);

                    // Example: abc12 has 5 characters and fails, and a 19-character value fails
                    // too; 6 and 18 characters both pass.
                    if (newPwd.length() < 6 || newPwd.length() > 18) {
                        if (newPwd.length() == 0) {
                            pwdTip.setVisibility(View.GONE);
                        } else {
                            pwdTip.setVisibility(View.VISIBLE);
                        }
                        pwdError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_wrong_length"));
                        pwdTip.setText(pwdError);

                    } else {
                        pwdError = "";
                        pwdTip.setVisibility(View.GONE);

                        // An empty confirm field counts as a match here, so the mismatch tip only
                        // appears once a confirmation has been typed.
                        if (confirmPwd.isEmpty() || newPwd.equals(confirmPwd)) {
                            pwdMatched = true;
                            confirmTip.setVisibility(View.GONE);

                            pwdValid = true;
                            pwdTip.setVisibility(View.GONE);
                        } else {
                            confirmTip.setVisibility(View.VISIBLE);
                            confirmError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_check_no_same"));
                            confirmTip.setText(confirmError);
                            pwdMatched = false;
                        }
                    }
                }
            }
        });
        newPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setPwdFocus(hasFocus, pwdFrame, pwdIcon);
            }
        });

        final RelativeLayout confirmPwdFrame = (RelativeLayout) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_pwd_frame2"));
        final ImageView confirmPwdIcon = (ImageView) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "login_pwd_icon2"));
        confirmPwdInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_password2"));
        // Only compares the two fields and does not rerun the character or length checks. pwdValid
        // therefore keeps whatever the last new-password edit set.
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newPwd = newPwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();

                // Example: new password abc123 with confirm abc12 shows the mismatch tip; clearing
                // the confirm field hides it again.
                if (confirmPwd.isEmpty() || newPwd.equals(confirmPwd)) {
                    pwdMatched = true;
                    confirmTip.setVisibility(View.GONE);
                } else {
                    confirmTip.setVisibility(View.VISIBLE);
                    confirmError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_check_no_same"));
                    confirmTip.setText(confirmError);
                    pwdMatched = false;
                }
            }
        });
        confirmPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setPwdFocus(hasFocus, confirmPwdFrame, confirmPwdIcon);
            }
        });

        final RelativeLayout checkCodeFrame = (RelativeLayout) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "mail_check_code_frame"));
        checkCodeInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "edit_mail_check_code"));
        final ImageView checkCodeIcon = (ImageView) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "mail_check_code_icon"));
        checkCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setCheckCodeFocus(hasFocus, checkCodeFrame, checkCodeIcon);
            }
        });

        // Send-code button: checks the inputs, starts the countdown, then asks the callback to
        // send the mail code.
        sendCodeButton = (Button) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_send_checkcode"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.hideKeyboard(context, view);

                String account = "";
                String mail = "";
                int userType = Constant.MCH_USER_TYPE_USER;

                // In the forgot flow, the account and mail come from the form, and an empty one
                // stops the request with a toast before any countdown starts. In mode 1, they and
                // the user type come from the session.
                if (builder.mode != 1) {
                    account = accountInput.getText().toString().trim();
                    mail = mailInput.getText().toString().trim();
                    userType = Constant.MCH_USER_TYPE_USER;
                    if (StringUtil.isEmpty(account)) {
                        ToastUtils.showText(context, getResources().getString(ResourceUtil.getResourceId(context, "string", "PLS_INPUT_ACCOUNT")));
                        return;
                    }
                    if (StringUtil.isEmpty(mail)) {
                        ToastUtils.showText(context, getResources().getString(ResourceUtil.getResourceId(context, "string", "PLS_INPUT_MAIL")));
                        return;
                    }
                } else {
                    mail = UserSession.getInstance().session.getEmail();
                    account = UserSession.getInstance().getAccount();
                    userType = UserSession.getInstance().session.getUserType();
                }
                // Setting the count before start lets onTick count down from 10, and lets onResume
                // restart the countdown after a pause. The button stays disabled until onFinish
                // runs.
                countdownSeconds = 10f;
                sendCodeButton.setEnabled(false);
                countdownTimer.start();
                // The countdown runs even when no callback is set.
                if (builder.callback != null) {
                    String token = UserSession.getInstance().getToken();
                    // The session token goes as the open id, and 1 as the send type.
                    builder.callback.onSendMailCode(userType, token, account, mail, 1);
                }
            }
        });
        // Submit button: repeats the watchers' checks on the current text rather than reading
        // pwdValid and pwdMatched. It then checks the code and passes everything to
        // onResetPassword.
        rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_platform_register"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtils.hideKeyboard(context, view);

                        String newPwd = newPwdInput.getText().toString().trim();
                        String confirmPwd = confirmPwdInput.getText().toString().trim();
                        String checkCode = checkCodeInput.getText().toString().trim();

                        String account = "";
                        String mail = "";
                        String token = "";
                        // The forgot flow submits MCH_USER_TYPE_USER; mode 1 the session's type, as
                        // its code request did.
                        int userType = Constant.MCH_USER_TYPE_USER;

                        // In the forgot flow the token stays empty. Mode 1 takes account, mail and
                        // token from the session and never reads the hidden inputs.
                        if (builder.mode != 1) {
                            account = accountInput.getText().toString().trim();
                            if (StringUtil.isEmpty(account)) {
                                pwdError = getStringByName("LOGIN_HINT");
                                ToastUtils.showText(context, pwdError);
                                return;
                            } else {
                                mail = mailInput.getText().toString().trim();
                                if (StringUtil.isEmpty(mail)) {
                                    pwdError = getStringByName("PLS_INPUT_MAIL");
                                    ToastUtils.showText(context, pwdError);
                                    return;
                                }
                            }
                        } else {
                            mail = UserSession.getInstance().getEmail();
                            account = UserSession.getInstance().getAccount();
                            token = UserSession.getInstance().getToken();
                            userType = UserSession.getInstance().session.getUserType();
                        }

                        // Checks run in order; the first failure shows its message as a toast and
                        // stops the submit.
                        if (!Pattern.matches("[A-Za-z0-9]+", newPwd)) {
                            pwdError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_regex"));
                            ToastUtils.showText(context, pwdError);
                            return;
                        }

                        if (newPwd.length() < 6 || newPwd.length() > 18) {
                            pwdError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_wrong_length"));
                            ToastUtils.showText(context, pwdError);
                            return;
                        }

                        // An empty or different confirm value blocks the submit.
                        if (!newPwd.equals(confirmPwd)) {
                            confirmError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_check_no_same"));
                            ToastUtils.showText(context, confirmError);
                            return;
                        }

                        // The code is only checked for presence here, not for format.
                        if (checkCode.isEmpty()) {
                            confirmError = getResources().getString(ResourceUtil.getResourceId(context, "string", "PLS_INPUT_CHECKCODE"));
                            ToastUtils.showText(context, confirmError);
                            return;
                        }

                        if (builder.callback != null) {
                            builder.callback.onResetPassword(userType, account, token, mail, checkCode, newPwd);
                        }
                    }
                });


        // The dialog is not cancelable, so a back press does not close it by itself; the key
        // listener below decides what happens.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Acting only on the release keeps the down and up events of one press from being
                // handled twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Dismisses the dialog, then hands the event to the mode's key listener and
                    // returns that listener's result. With no listener set, the event is consumed
                    // and the dialog just closes.
                    dismissAllowingStateLoss();
                    DialogInterface.OnKeyListener keyListener;
                    if (builder.mode == 1) {
                        if (builder.userKeyListener == null) {
                            return true;
                        }
                        keyListener = builder.userKeyListener;
                    } else {
                        if (builder.forgetKeyListener == null) {
                            return true;
                        }
                        keyListener = builder.forgetKeyListener;
                    }

                    return keyListener.onKey(dialog, keyCode, event);
                } else {
                    // Other keys, and the back key's down event, are left to the default handling.
                    return false;
                }
            }
        });
        return rootView;
    }

    /**
     * While the dialog is paused the count does not advance, so the wait can take longer than 10
     * seconds of real time.
     */
    @Override
    public void onPause() {
        stopCountdown();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restarts the timer only if a countdown was in progress when the dialog paused.
        startCountdown();
        super.onResume();
    }
}
