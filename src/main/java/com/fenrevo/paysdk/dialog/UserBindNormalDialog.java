/*
 * Shows a dialog fragment in which a user picks an account name and password to bind, then hands
 * them to a callback. UserBindBuilder collects listeners and a bind callback, creates the dialog
 * and adds it through a fragment transaction. The dialog keeps that builder and reads its
 * listeners from its click and key handlers. onCreateView wires text watchers that update validity
 * flags and error strings as the user types. The Bind button reads only those flags, so each
 * failed check shows the stored message rather than validating again. The agreement toggle must
 * also be on before anything is sent.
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
import android.widget.TextView;

import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.model.UserSession;
import com.fenrevo.paysdk.callback.SdkCallback;
import com.fenrevo.paysdk.common2.BrowserOpener;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.ToastUtils;

import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserBindNormalDialog extends BaseDialog {
    /**
     * Builder that created this dialog. It is set only through setParams from the builder's
     * create, and it is read by every listener and by the bind step.
     */
    private UserBindBuilder callbacks;
    /**
     * Starts true, which matches the drawable that onCreateView first puts on agreeButton. The
     * Bind button refuses to proceed while this is false.
     */
    boolean agreed = true;
    Button agreeButton;

    /**
     * LoginManager 绑定游客绑定账号的回调
     */
    public interface Binder {
        void setCallback(SdkCallback callback);
    }

    /**
     * Holds listeners until show is called, and each setter returns the builder so calls can
     * chain. setCallback routes to setBindCallback, so both store the same field.
     */
    public static class UserBindBuilder implements Binder {
        private View.OnClickListener backListener;
        private View.OnClickListener closeListener;
        private SdkCallback bindCallback;
        private DialogInterface.OnKeyListener keyListener;

        public UserBindBuilder() {
        }

        /**
         * Hands the builder's own Bundle and the builder object to the dialog. The dialog reads
         * listeners from that object at click time, so a listener set after show still reaches the
         * live dialog.
         */
        private UserBindNormalDialog create(Context context) {
            UserBindNormalDialog dialog = new UserBindNormalDialog(context);
            dialog.setArguments(this.args);
            dialog.setParams(this);
            return dialog;
        }

        private Bundle args = new Bundle();

        public UserBindBuilder setKeyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        public UserBindBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }
        public UserBindBuilder setBackListener(View.OnClickListener backListener) {
            this.backListener = backListener;
            return this;
        }

        public UserBindBuilder setBindCallback(SdkCallback bindCallback) {
            this.bindCallback = bindCallback;
            return this;
        }

        @Override
        public void setCallback(SdkCallback callback) {
            setBindCallback(callback);
        }

        /**
         * Returns null and adds nothing when fm is null. Otherwise the dialog is added under the
         * tag "UserBindNormalDialog" and committed with commitAllowingStateLoss, so the commit
         * still runs after the host has saved its state.
         */
        public UserBindNormalDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                Logger.error("UserBindNormalDialog", "show error : fragment manager is null.");
                return null;
            }
            final UserBindNormalDialog dialog = create(context);
            Logger.info("UserBindNormalDialog", "show PlatformLoginDialog.");
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(dialog, "UserBindNormalDialog");
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }

    /**
     * 切换复选框布局背景
     */
    View.OnClickListener agreeClickListener = new View.OnClickListener() {
        // The agree button, its label and the agreement link all share this listener. Each click
        // first flips agreed, and a click on the agreement link then forces it back to true and
        // opens the registration URL. For example, with agreed false a tap on the link leaves it
        // true, and with agreed true it also ends true, so the link never clears the box. The
        // background is picked from agreed only after both steps.
        @Override
        public void onClick(View v) {
            agreed = !agreed;
            if (ResourceUtil.getIdentifier(UserBindNormalDialog.this.context, "id", "txt_mc_agreement") == v.getId()) {
                agreed = true;
                BrowserOpener.openUrl(UserBindNormalDialog.this.context, ApiUrls.getUserRegServerUrl());
            }
            agreeButton.setBackgroundResource(agreed ? ResourceUtil.getIdentifier(context, "drawable", "mch_common_btn_yixuan") :
                    ResourceUtil.getIdentifier(context, "drawable", "mch_common_btn_weixuan"));
        }


    };
    EditText accountEdit;
    EditText passwordEdit;
    EditText confirmPasswordEdit;
    TextView accountTips;
    /**
     * These stay false until the matching watcher runs, so Bind is refused until the fields have
     * been edited. The error strings start as the prompts to fill the fields (set in onCreateView)
     * and are then filled by the watchers.
     */
    boolean accountValid = false;
    boolean passwordValid = false;
    boolean passwordsMatch = false;
    String accountError = "";
    String passwordError = "";
    String confirmPasswordError = "";
    TextView passwordTips;
    TextView confirmPasswordTips;

    /**
     * 设置焦点框颜色
     */
    private void setAccountFocus(View root, boolean focus) {
        // The frame's pressed state follows focus, while the icon gets the same drawable whether
        // focus is gained or lost.
        RelativeLayout accountLayout = (RelativeLayout) root.findViewById(ResourceUtil.getIdentifier(context, "id", "login_edit_acc_frame"));
        ImageView imgAcc = (ImageView) root.findViewById(ResourceUtil.getIdentifier(context, "id", "login_icon"));
        accountLayout.setPressed(focus);
        imgAcc.setImageResource(ResourceUtil.getIdentifier(context, "drawable", "hcicon_user_off"));

    }

    /**
     * Does the same work as setAccountFocus, but the frame and icon are passed in, so one method
     * serves both password fields.
     */
    private void setPasswordFocus(View root, boolean focus, RelativeLayout layout, ImageView imageView) {
        layout.setPressed(focus);
        imageView.setImageResource(ResourceUtil.getIdentifier(context, "drawable", "hcicon_lock_off"));
    }

    public UserBindNormalDialog() {
    }

    @SuppressLint("ValidFragment")
    public UserBindNormalDialog(Context context) {
        // Stores the context used for every resource lookup below. The no-argument constructor
        // leaves it unset.
        this.context = context;
    }

    private void setParams(UserBindBuilder builder) {
        callbacks = builder;
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout, and every view, string and drawable below, is resolved by name through
        // ResourceUtil at runtime.
        final View root = inflater.inflate(
                ResourceUtil.getIdentifier(context, "layout",
                        "dialog_hcplay_user_bind"), container, false);
        root.findViewById(ResourceUtil.getIdentifier(context, "id", "btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then forwards the click to the back listener if one was set.
                // The close button below does the same with the close listener.
                dismissAllowingStateLoss();
                if (callbacks.backListener != null) {
                    callbacks.backListener.onClick(v);
                }
            }
        });


        root.findViewById(ResourceUtil.getIdentifier(context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callbacks.closeListener != null) {
                    callbacks.closeListener.onClick(v);
                }
            }
        });

        accountError = getResources().getString(ResourceUtil.getIdentifier(context, "string", "LOGIN_HINT"));
        // The password and confirmation errors both start from the same string resource.
        passwordError = confirmPasswordError = getResources().getString(ResourceUtil.getIdentifier(context, "string", "LOGIN_HINT_PWD"));
        accountEdit = (EditText) root.findViewById(ResourceUtil.getIdentifier(context, "id", "edt_mc_platform_register_account"));
        accountTips = (TextView) root.findViewById(ResourceUtil.getIdentifier(context, "id", "edt_mc_platform_register_account_tips"));
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s. The text is trimmed, so leading or trailing
                // spaces neither fail the pattern nor count toward the length. accountValid is
                // cleared first so every early return below leaves it false.
                String account = accountEdit.getText().toString().trim();
                accountValid = false;
                // The empty string fails this pattern too, so clearing the field lands here. The
                // tip is then hidden, but accountError now holds the pattern message, and Bind
                // shows that message. Example: "ab c1" fails here because of the inner space.
                if (!Pattern.matches("[A-Za-z0-9]+", account)) {
                    if (account.length() == 0) {
                        accountTips.setVisibility(View.GONE);
                    } else {
                        accountTips.setVisibility(View.VISIBLE);
                    }
                    accountError = getResources().getString(ResourceUtil.getIdentifier(context, "string", "reg_acc_regex"));
                    accountTips.setText(accountError);
                    return;
                }
                // The 6 to 18 limit is inclusive and is counted on the trimmed text the pattern
                // checked and the bind sends.
                if (account.length() >= 6 && account.length() <= 18) {
                    // Example: "abc123" has 6 characters and is accepted. "abc12" has 5, so it
                    // falls to the else branch and gets the length message.
                    accountValid = true;
                } else {
                    if (account.length() == 0) {
                        accountTips.setVisibility(View.GONE);
                    } else {
                        accountTips.setVisibility(View.VISIBLE);
                    }
                    accountError = getResources().getString(ResourceUtil.getIdentifier(context, "string", "reg_acc_wrong_length"));
                    accountTips.setText(accountError);
                    return;
                }
                // Only a valid account reaches this line. The tip is hidden, but accountError
                // keeps its last message, which Bind no longer shows because accountValid is true.
                accountTips.setVisibility(View.GONE);
            }
        });
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @SuppressLint("UseCompatLoadingForDrawables")
            public void onFocusChange(View view, boolean hasFocus) {
                setAccountFocus(root, hasFocus);
            }
        });
        final RelativeLayout passwordLayout = (RelativeLayout) root.findViewById(ResourceUtil.getIdentifier(context, "id", "login_edit_pwd_frame"));
        final ImageView iconPassword = (ImageView) root.findViewById(ResourceUtil.getIdentifier(context, "id", "login_pwd_icon"));
        passwordTips = (TextView) root.findViewById(ResourceUtil.getIdentifier(context, "id", "edt_register_pwd_tips"));
        confirmPasswordTips = (TextView) root.findViewById(ResourceUtil.getIdentifier(context, "id", "edt_register_pwd_tips2"));
        passwordEdit = (EditText) root.findViewById(ResourceUtil.getIdentifier(context, "id", "edt_mc_platform_register_password"));
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // confirmPasswordEdit is assigned later in onCreateView. This watcher runs only on
                // edits, and by then the field is set.
                String password = passwordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                // Both early returns below skip the match check, so passwordsMatch keeps whatever
                // the last comparison left. This is why Bind checks passwordValid as well.
                passwordValid = false;
                // Applies the same pattern and the same 6 to 18 length rule as the account, on
                // trimmed text. An empty password hides its tip but leaves the pattern message in
                // passwordError.
                if (!Pattern.matches("[A-Za-z0-9]+", password)) {
                    if (password.length() == 0) {
                        passwordTips.setVisibility(View.GONE);
                    } else {
                        passwordTips.setVisibility(View.VISIBLE);
                    }
                    passwordError = getResources().getString(ResourceUtil.getIdentifier(context, "string", "reg_pwd_regex"));
                    passwordTips.setText(passwordError);
                    return;
                }
                if (password.length() >= 6 && password.length() <= 18) {
                    passwordValid = true;
                } else {
                    if (password.length() == 0) {
                        passwordTips.setVisibility(View.GONE);
                    } else {
                        passwordTips.setVisibility(View.VISIBLE);
                    }
                    passwordError = getResources().getString(ResourceUtil.getIdentifier(context, "string", "reg_pwd_wrong_length"));
                    passwordTips.setText(passwordError);
                    return;
                }
                // An empty confirmation does not match, though its tip stays hidden. passwordValid
                // tells only whether the password itself is well formed.
                if (!password.equals(confirmPassword)) {
                    confirmPasswordTips.setVisibility(confirmPassword.isEmpty() ? View.GONE : View.VISIBLE);
                    confirmPasswordError = getResources().getString(ResourceUtil.getIdentifier(context, "string", "reg_pwd_check_no_same"));
                    confirmPasswordTips.setText(confirmPasswordError);
                    passwordsMatch = false;
                } else {
                    // When the two match, both tips are hidden, because the password itself
                    // already passed the checks above.
                    passwordsMatch = true;
                    confirmPasswordTips.setVisibility(View.GONE);
                    passwordTips.setVisibility(View.GONE);

                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setPasswordFocus(root, hasFocus, passwordLayout, iconPassword);
            }
        });

        final RelativeLayout confirmPasswordLayout = (RelativeLayout) root.findViewById(ResourceUtil.getIdentifier(context, "id", "login_edit_pwd_frame2"));
        final ImageView iconConfirmPassword = (ImageView) root.findViewById(ResourceUtil.getIdentifier(context, "id", "login_pwd_icon2"));
        confirmPasswordEdit = (EditText) root.findViewById(ResourceUtil.getIdentifier(context, "id", "edt_mc_platform_register_password2"));
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the comparison again on every confirmation edit without checking the
                // password's own format, so passwordsMatch can be true for a malformed password.
                // Example: "abc" in both fields sets passwordsMatch true while passwordValid stays
                // false. Bind then shows the length message from passwordError.
                String password = passwordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                // Two empty fields compare equal and set passwordsMatch true, so passwordValid is
                // what then blocks Bind.
                if (!password.equals(confirmPassword)) {
                    confirmPasswordTips.setVisibility(confirmPassword.isEmpty() ? View.GONE : View.VISIBLE);
                    confirmPasswordError = getResources().getString(ResourceUtil.getIdentifier(context, "string", "reg_pwd_check_no_same"));
                    confirmPasswordTips.setText(confirmPasswordError);
                    passwordsMatch = false;
                } else {
                    passwordsMatch = true;
                    confirmPasswordTips.setVisibility(View.GONE);
                }
            }
        });
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setPasswordFocus(root, hasFocus, confirmPasswordLayout, iconConfirmPassword);
            }
        });

        agreeButton = (Button) root.findViewById(ResourceUtil.getIdentifier(context, "id", "btn_mc_read"));
        // Starts with the drawable that the click listener uses when agreed is true, matching the
        // field's initial value.
        agreeButton.setBackgroundResource(ResourceUtil.getIdentifier(context, "drawable", "mch_common_btn_yixuan"));
        agreeButton.setOnClickListener(agreeClickListener);
        // The label and the agreement link share the button's listener, so a tap on the label
        // toggles just as the button does.
        root.findViewById(ResourceUtil.getIdentifier(context, "id", "txt_mc_read")).setOnClickListener(agreeClickListener);
        root.findViewById(ResourceUtil.getIdentifier(context, "id", "txt_mc_agreement")).setOnClickListener(agreeClickListener);

        Button bindButton = (Button) root.findViewById(ResourceUtil.getIdentifier(context, "id", "btn_bind_user"));
        bindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden even when one of the checks below fails.
                ToastUtils.hideKeyboard(context, v);

                // Checks run in this order and stop at the first failure, each showing its stored
                // message: agreement, then account, then match, then password format. Because the
                // match check comes before the format check, a mismatched confirmation is reported
                // even when the password is also malformed.
                if (!agreed) {
                    ToastUtils.showText(context, getResources().getString(ResourceUtil.getIdentifier(context, "string", "PLEASE_READ_ACC_AGREEMNET")));
                    return;
                }
                if (!accountValid) {
                    ToastUtils.showText(context, accountError);
                    return;
                }
                if (!passwordsMatch) {
                    ToastUtils.showText(context, confirmPasswordError);
                    return;
                }
                if (!passwordValid) {
                    ToastUtils.showText(context, passwordError);
                    return;
                }

                // Both values sent are trimmed, matching the text the watchers validated.
                String password = passwordEdit.getText().toString().trim();

                // Without a bind callback the click does nothing further. The dialog is not
                // dismissed here in either case.
                if (callbacks.bindCallback != null) {
                    // openId comes from the session object and the current account name from
                    // UserSession. They are passed ahead of the new account name and password.
                    String openId = UserSession.getInstance().session.getOpenId();
                    String internalAccount = UserSession.getInstance().getAccount();
                    callbacks.bindCallback.onBindAccount(openId, internalAccount, accountEdit.getText().toString().trim(), password);
                }
            }
        });

        // With cancelable off, the dialog does not cancel itself on Back or on an outside touch,
        // so the key listener below handles Back on its own.
        setCancelable(false);// 取消返回键和空白处点击返回

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on the key-up of Back, so one press triggers it once. The dialog is
                // dismissed before the builder's key listener runs, and with no listener set the
                // event is reported as handled. Key-down and other keys return false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    UserBindNormalDialog.this.dismissAllowingStateLoss();
                    return callbacks.keyListener != null ? callbacks.keyListener.onKey(dialog, keyCode, event) : true;
                }
                return false;

            }
        });
        return root;
    }
}
