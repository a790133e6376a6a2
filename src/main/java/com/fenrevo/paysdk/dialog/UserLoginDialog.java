/*
 * Shows a username and password login dialog as a fragment, configured through the nested
 * LoginDialogBuilder, which keeps its listeners and an arguments bundle with the initial account
 * and password. The builder's show method builds the dialog, attaches itself to it and commits a
 * fragment transaction. onCreateView then reads the bundle and wires every button to the matching
 * builder listener, reading that listener from the builder at click time. A dropdown of saved
 * accounts loaded from AccountPrefs lets the user fill both fields or delete a record after
 * confirming. The login button checks both fields and passes them, with any stored open id, to the
 * builder's SdkCallback.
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
import android.text.Selection;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.paysdk.entity.AccountInfo;
import com.fenrevo.paysdk.model.AccountRecord;
import com.fenrevo.paysdk.callback.OnItemActionListener;
import com.fenrevo.paysdk.callback.SdkCallback;
import com.fenrevo.paysdk.common2.AccountStore;
import com.fenrevo.paysdk.common2.AccountPrefs;
import com.fenrevo.paysdk.common2.EditClearBinder;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.common2.ToastUtils;
import com.fenrevo.paysdk.view.AccountPopupWindow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 账号密码登录的dialog
 * */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserLoginDialog extends BaseDialog {
    EditText accountEdit; // 账号输入框
    RelativeLayout accClearLayout;  //账号删除按钮
    /**
     * Clear button for the password field, handed to EditClearBinder together with eyeLayout and
     * eyeIcon.
     */
    RelativeLayout pwdClearLayout;
    /**
     * Container of the eye toggle; only the password field is bound with it.
     */
    RelativeLayout eyeLayout;
    ImageView eyeIcon;
    EditText passwordEdit;

    private ImageView arrowIcon;
    /**
     * Popup for the current dropdown; it is replaced on each open and is also used by the
     * item-click and delete handlers to dismiss it.
     */
    private AccountPopupWindow accountPopup;

    /**
     * Set by setBuilder while LoginDialogBuilder.build runs, before the fragment is added; every
     * click and key handler reads its listeners from here.
     */
    private LoginDialogBuilder builder;
    /**
     * True while no account popup is open; the switcher toggles it and onPopupDismiss sets it back
     * to true.
     */
    private boolean dropdownClosed = true;
    /**
     * Saved accounts reloaded on each switcher tap; the item-click and delete handlers index it by
     * the popup row position, so it must keep the order the popup was built with.
     */
    private LinkedList<AccountRecord> accounts;


    /**
     * LoginManager 绑定第三方登录按钮和登录回调
     */
    public interface Binder {
        /**
         * Registers a third-party button listener under a tag; this class reads the tags "fb" and
         * "gp".
         */
        void setClickListener(String name, View.OnClickListener listener);

        void setCallback(SdkCallback callback);
    }

    /**
     * Fluent builder: each setter stores its value and returns this, so calls can be chained
     * before show.
     */
    public static class LoginDialogBuilder implements Binder {
        private View.OnClickListener closeListener;
        private SdkCallback loginHandler;
        private View.OnClickListener gobackListener;
        private View.OnClickListener forgotPasswordListener;
        public View.OnClickListener registerListener;
        /**
         * Keyed by tag; putting the same tag again replaces the earlier listener.
         */
        private Map<String, View.OnClickListener> thirdPartyListeners = new HashMap<String, View.OnClickListener>();
        private DialogInterface.OnKeyListener keyListener;
        /**
         * Holds "mc_account" and "mc_password"; onCreateView reads both with an empty default, so
         * unset keys leave the fields as the layout has them.
         */
        private final Bundle args = new Bundle();

        // 显示Fragment，并且返回Fragment对象
        public UserLoginDialog show(Context context, FragmentManager fragmentManager) {
            // With no FragmentManager nothing is shown and null is returned, so callers must
            // handle a null dialog.
            if (fragmentManager == null) {
                Logger.e("UserLoginDialog", "show error : fragment manager is null.");
                return null;
            }
            UserLoginDialog f = build(context);

            Logger.i("UserLoginDialog", "show PlatformLoginDialog.");
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // Added with a tag and no container view, so the dialog fragment supplies its own
            // window.
            ft.add(f, "UserLoginDialog");
            ft.show(f);
            // Allowing state loss lets the commit proceed even after the activity has saved its
            // state; the transaction may then be lost if the activity is recreated.
            ft.commitAllowingStateLoss();

            return f;
        }

        /**
         * Arguments and builder are attached before the fragment is added, so onCreateView can
         * read both.
         */
        private UserLoginDialog build(Context context) {
            UserLoginDialog loginDialog = new UserLoginDialog(context);
            loginDialog.setArguments(args);
            loginDialog.setBuilder(this);

            return loginDialog;
        }

        public LoginDialogBuilder setGobackListener(View.OnClickListener gobackListener) {
            this.gobackListener = gobackListener;
            return this;
        }

        public LoginDialogBuilder setAccount(CharSequence account) {
            args.putCharSequence("mc_account", account);
            return this;
        }

        public LoginDialogBuilder setPassword(CharSequence password) {
            args.putCharSequence("mc_password", password);
            return this;
        }

        public LoginDialogBuilder setThirdPartyListener(String tag, View.OnClickListener listener) {
            this.thirdPartyListeners.put(tag, listener);
            return this;
        }

        public LoginDialogBuilder setForgotPasswordListener(View.OnClickListener forgotPasswordListener) {
            this.forgotPasswordListener = forgotPasswordListener;
            return this;
        }

        public LoginDialogBuilder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public LoginDialogBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public LoginDialogBuilder setLoginHandler(SdkCallback loginHandler) {
            this.loginHandler = loginHandler;
            return this;
        }

        public LoginDialogBuilder setRegisterListener(View.OnClickListener registerListener) {
            this.registerListener = registerListener;
            return this;
        }

        @Override
        public void setClickListener(String name, View.OnClickListener listener) {
            setThirdPartyListener(name, listener);
        }

        @Override
        public void setCallback(SdkCallback callback) {
            setLoginHandler(callback);
        }
    }

    /**
     * Public no-arg constructor that the framework uses to recreate the fragment; it does not set
     * context.
     */
    public UserLoginDialog() {
    }

    @SuppressLint("ValidFragment")
    public UserLoginDialog(Context c) {
        this.context = c;
    }

    @Override
    @SuppressLint("NewApi")
    protected void setDialogSize() {
        // The dialog and its window exist only after the fragment's dialog has been created, so
        // this must run after that point.
        Window window = getDialog().getWindow();
        assert window != null;
        WindowManager wm = window.getWindowManager();
        Point point = new Point();

        // getSize gives the usable display size in pixels for the current orientation.
        wm.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        WindowManager.LayoutParams lp = window.getAttributes();

        // 按屏幕较短的一边计算窗口大小
        int shorter = screenWidth>=screenHeight ? screenHeight : screenWidth;
        // Both sides scale from the shorter screen side, so the dialog keeps its shape when
        // rotated. For 1080x1920 this gives 950 wide and 908 high.
        lp.width =  (int)(shorter * 0.87962963);
        lp.height = (int)(shorter * 0.840740741);

        Logger.d("UserLoginDialog", "window size:(" + screenWidth
                + "," + screenHeight + ")");
        Logger.d("UserLoginDialog",  "dialog size:("
                + window.getAttributes().width + ","
                + window.getAttributes().height + ")");

        window.setGravity(Gravity.CENTER);
    }


    /**
     * Shows or hides the two third-party login buttons and routes their clicks to the builder's
     * listener for the matching tag.
     */
    public void initThirdPartyButtons(final View root) {
        Map<Integer, Boolean> buttonShown = new HashMap<Integer, Boolean>() ;

        // Button 1 is shown only when FacebookSdk.isInitialized() returns true. Button 2 is always shown.
        if(FacebookSdk.isInitialized()){
            buttonShown.put(1, true);
        }else{
            Logger.d("UserLoginDialog", "faceboock init failed");
            buttonShown.put(1,false);
        }
        buttonShown.put(2, true);

        final Map<Integer, String> idTag=new HashMap<Integer, String>();
        idTag.put(2, "gp");
        idTag.put(1, "fb");

        // Button ids are btn_mc_3rd_1 and btn_mc_3rd_2. Index i+1 is the key into both buttonShown
        // and idTag: 1 is "fb" and 2 is "gp".
        for (int i = 0; i <2; i++) {
            String id = "btn_mc_3rd_" + (i + 1);
            final View btn = root.findViewById(ResourceUtil.getResourceId(context,"id", id));

            Boolean shown = buttonShown.get(i+1);

            // Both keys are filled above, so this default only matters if a button index is added
            // without a map entry.
            if(shown == null)
                shown = false;

            if (!shown) {
                // GONE removes the button from layout, so the remaining button takes up the space.
                btn.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
                // Copied into a final local so the anonymous listener can capture the loop index.
                final int index = i;
                btn.setOnClickListener(new OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        String tag = idTag.get(index+1);
                        // The listener is looked up by tag at click time, so third-party listeners
                        // set on the builder after show still take effect. A tag with no listener
                        // makes the click do nothing.
                        OnClickListener btnListener = builder.thirdPartyListeners.get(tag);
                        if (btnListener != null) {
                            btnListener.onClick(v);
                        }
                    }
                });
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up by resource name through ResourceUtil rather than by generated
        // ids.
        final View root = inflater.inflate(ResourceUtil.getResourceId(context,"layout", "dialog_hcplay_user_login"), container, false);
        accountEdit = (EditText) root.findViewById(ResourceUtil.getResourceId(context,"id","edt_mc_platform_login_account"));
        // When the account is empty, the layout's own text stays in place.
        String acc = getArguments().getString("mc_account", "");
        if (!StringUtil.isEmpty(acc)) {
            accountEdit.setText(acc);
        }
        arrowIcon = (ImageView) root.findViewById(ResourceUtil.getResourceId(context,"id","iv_mch_login_switch_account"));
        accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes update the look of the account frame.
                setAccountFieldPressed(root, hasFocus);
            }
        });

        RelativeLayout accountSwitcher = (RelativeLayout) root.findViewById(ResourceUtil.getResourceId(context,"id","rl_mch_login_switch_account"));
        accountSwitcher.setOnClickListener(new OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View v) {
                // The list is reloaded from AccountPrefs on every tap, so deletions made through
                // the popup show up on the next open.
                accounts = AccountPrefs.loadAccounts(context);
                // Moves the cursor to the end of the account text.
                Selection.setSelection(accountEdit.getText(), accountEdit.length());
                if (dropdownClosed) {
                    dropdownClosed = false;
                    arrowIcon.setImageResource(ResourceUtil.getDrawableId(context,"mch_account_up"));
                    // With no saved accounts, the flag still flips and the arrow points up but no
                    // popup opens; the next tap flips both back.
                    if (accounts != null && accounts.size()!=0) {
                        accountPopup = new AccountPopupWindow(context, accounts, onAccountItemClick, onDeleteAccount);
                        accountPopup.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(context,"mch_circle_5dp_pop_gray")));
                        accountPopup.setOnDismissListener(onPopupDismiss);
                        // The popup is as wide as the account field and drops 10 pixels below it.
                        accountPopup.setWidth(accountEdit.getWidth() );
                        accountPopup.showAsDropDown(accountEdit, 0, 10);
                    }
                } else {
                    dropdownClosed = true;
                    arrowIcon.setImageResource(ResourceUtil.getDrawableId(context,"mch_account_down"));
                }
            }
        });
        passwordEdit = (EditText) root.findViewById(ResourceUtil.getResourceId(context,"id","edt_mc_platform_login_password"));

        String pass = getArguments().getString("mc_password", "");
        if (!StringUtil.isEmpty(pass)) {
            passwordEdit.setText(pass);
        }
        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setPasswordFieldPressed(root, hasFocus);
            }
        });
        // 账号密码输入状态改变时的监听
        accClearLayout = (RelativeLayout) root.findViewById(ResourceUtil.getResourceId(context, "id","rl_mch_login_acc_clear"));
        pwdClearLayout = (RelativeLayout) root.findViewById(ResourceUtil.getResourceId(context, "id","rl_mch_login_pwd_clear"));
        eyeLayout = (RelativeLayout) root.findViewById(ResourceUtil.getResourceId(context, "id","rl_mch_login_eye"));
        eyeIcon = (ImageView) root.findViewById(ResourceUtil.getResourceId(context,"id","iv_mch_login_eye"));

        // Account field: bound with its clear button only, with no eye views.
        new EditClearBinder().bind(context, accountEdit, accClearLayout, null, null);
        new EditClearBinder().bind(context, passwordEdit, pwdClearLayout, eyeLayout, eyeIcon);

        root.findViewById(ResourceUtil.getResourceId(context,"id", "mch_tv_login_close")).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each navigation button dismisses the dialog first and then calls its
                        // optional builder listener, so the listener runs while this dialog is
                        // closing.
                        dismissAllowingStateLoss();
                        if (null != builder.closeListener) {
                            builder.closeListener.onClick(v);
                        }
                    }
                });//关闭按钮

        root.findViewById(ResourceUtil.getResourceId(context,"id", "btn_mc_platform_goback")).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                        if (null != builder.gobackListener) {
                            builder.gobackListener.onClick(v);
                        }

                    }
                });//返回按钮

        // 登录按钮
        root.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_login")).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.hideKeyboard(context, v);
                        // Without a login handler the button only hides the keyboard and skips
                        // both checks.
                        if (null != builder.loginHandler) {
                            // Input is trimmed, so an entry of only spaces counts as empty and
                            // shows the hint.
                            String username = accountEdit.getText().toString().trim();
                            if (StringUtil.isEmpty(username)) {
                                ToastUtils.showStringResource(context,"LOGIN_HINT");
                                return;
                            }
                            String password = passwordEdit.getText().toString().trim();
                            if (StringUtil.isEmpty(password)) {
                                ToastUtils.showStringResource(context,"LOGIN_HINT_PWD");
                                return;
                            }
                            // Looks the username up in AccountStore with the context from
                            // HcplayApiFactory; userId stays empty when no record matches.
                            AccountInfo info = AccountStore.getInstance().findAccount(HcplayApiFactory.getInstance().getContext(), username);
                            String userId = "";
                            if (info != null) {
                                userId = info.getOpenId();
                            }
                            builder.loginHandler.onAccountLogin(userId, username, password, false);
                        }
                    }
                });

        root.findViewById(ResourceUtil.getResourceId(context,"id","tv_mch_platform_forgment_pwd")).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                        if (null != builder.forgotPasswordListener) {
                            builder.forgotPasswordListener.onClick(v);
                        }
                    }
                });//忘记密码

        root.findViewById(ResourceUtil.getResourceId(context,"id","tv_mch_login_to_register")).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                        if (null != builder.registerListener) {
                            builder.registerListener.onClick(v);
                        }
                    }
                });//立即注册

        // 设置cancelable为false，表示不可以通过back键关闭dialog，也不可以点击框体外部关闭
        setCancelable(false);

        // Back is handled on ACTION_UP. It dismisses the dialog, then returns the builder key
        // listener's result if one is set and true otherwise. Other keys return false and pass
        // through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    if (null != builder.keyListener) {
                        return builder.keyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });
        // Runs last, after the other listeners are wired, so both third-party buttons start in
        // their final visibility.
        initThirdPartyButtons(root);

        return root;
    }

    /**
     * Fills both fields from the tapped row; position indexes the same accounts list the popup was
     * created with.
     */
    private final OnItemClickListener onAccountItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            accountPopup.dismiss();
            // Closes the popup before the empty check, so an empty list still dismisses it.
            if (accounts == null || accounts.size() == 0) {
                return;
            }
            accountEdit.setText(accounts.get(position).getAccount());
            passwordEdit.setText(accounts.get(position).getPassword());
        }
    };

    /**
     * Called however the popup closes, by an outside touch or by an item handler, so the flag and
     * arrow always return to the closed state.
     */
    private final PopupWindow.OnDismissListener onPopupDismiss = new PopupWindow.OnDismissListener() {
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onDismiss() {
            dropdownClosed = true;
            arrowIcon.setImageResource(ResourceUtil.getDrawableId(context,"mch_account_down"));
        }
    };

    /**
     * Asks for confirmation, then deletes the saved account at the given position from the
     * in-memory list and from AccountPrefs.
     */
    private final OnItemActionListener onDeleteAccount = new OnItemActionListener() {
        @Override
        public void onItemDelete(final int position) {
            // Strings come from the HcplayApiFactory context, while the dialog itself is built on
            // this fragment's context.
            Context context = HcplayApiFactory.getInstance().getContext();
            String title = context.getString(ResourceUtil.getResourceId(context,"string","tips"));
            String subTitle = context.getString(ResourceUtil.getResourceId(context,"string","tips_2_del_account"));
            String sure = context.getString(ResourceUtil.getResourceId(context,"string","BTN_OK"));
            String cancel = context.getString(ResourceUtil.getResourceId(context,"string","btn_cancel"));

            Context dialogContext = UserLoginDialog.this.context;
            DialogFactory.createExitDialog(dialogContext, title, subTitle, dialogContext, sure, cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accounts == null || accounts.size() == 0)
                        return;
                    String currentInput = accountEdit.getText().toString().trim();
                    // The fields change only when the deleted record is the account currently
                    // typed. For example, with accounts [a, b, c], input "b" and position 1, the
                    // list becomes [a, c] and both fields switch to a.
                    if (currentInput.equals(accounts.get(position).getAccount()))
                    {
                        // The list is only changed when the deleted record is the one typed in;
                        // otherwise only the stored copy below is changed, and the next switcher
                        // tap reloads the list.
                        accounts.remove(position);
                        if (accounts.size() > 0)
                        {
                            accountEdit.setText(accounts.get(0).getAccount());
                            passwordEdit.setText(accounts.get(0).getPassword());
                        }
                        else
                        {
                            accountEdit.setText("");
                            passwordEdit.setText("");
                        }
                    }
                    accountPopup.dismiss();
                    // Removes from the stored list by the same position, which relies on the
                    // stored order matching the list loaded on the last switcher tap.
                    AccountPrefs.removeAccount(UserLoginDialog.this.context, position);
                }
            }).show();

        }
    };


    /**
     * The account frame's pressed state follows focus, while the icon is set to the same "off"
     * drawable whatever the state.
     */
    private void setAccountFieldPressed(View root, boolean pressed) {
        RelativeLayout accFrame = (RelativeLayout) root.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_acc_frame"));
        ImageView accIcon = (ImageView) root.findViewById(ResourceUtil.getResourceId(context, "id", "login_icon"));
        accFrame.setPressed(pressed);
        accIcon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "hcicon_user_off"));
    }

    /**
     * Same pattern for the password frame: pressed state follows focus and the lock icon is always
     * the "off" drawable.
     */
    private void setPasswordFieldPressed(View root, boolean pressed) {
        RelativeLayout passFrame = (RelativeLayout) root.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_pwd_frame"));
        ImageView passIcon = (ImageView) root.findViewById(ResourceUtil.getResourceId(context, "id", "login_pwd_icon"));
        passFrame.setPressed(pressed);
        passIcon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "hcicon_lock_off"));
    }

    /**
     * Called only from LoginDialogBuilder.build; the handlers in onCreateView read their listeners
     * through this reference.
     */
    private void setBuilder(LoginDialogBuilder builder) {
        this.builder = builder;
    }
}
