/*
 * Shows a dialog fragment that offers ways to recover a password or an account, each forwarding to
 * a listener held by UserFindPwdBuilder. The builder creates the dialog, passes itself in and adds
 * it through a fragment transaction. Inside, a main panel and an alert panel swap places, and the
 * showingAlert flag records which one is visible. Both the Back key and the go-back button use
 * that flag to return to the main panel before they dismiss. The find, close and go-back actions
 * dismiss the dialog first and then call the matching listener when one is set.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevo.open.HcplaySettings;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;

@SuppressLint("ValidFragment")
public class UserFindPwdDialog extends BaseDialog {

    private UserFindPwdBuilder builder;

    /**
     * Collects the click listeners that the dialog forwards to. Setters return the builder so
     * calls can chain.
     */
    public static class UserFindPwdBuilder {
        private Bundle args = new Bundle();

        private UserFindPwdDialog create(Context context) {
            UserFindPwdDialog dialog = new UserFindPwdDialog(context);
            dialog.setArguments(this.args);
            dialog.setBuilder(this);
            return dialog;
        }

        private View.OnClickListener findPwdListener;
        private View.OnClickListener closeListener;
        private View.OnClickListener findAccountListener;
        private View.OnClickListener backListener;

        public UserFindPwdBuilder setFindPwdListener(View.OnClickListener listener) {
            this.findPwdListener = listener;
            return this;
        }


        public UserFindPwdBuilder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            return this;
        }


        public UserFindPwdBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        /**
         * Uses the same add-and-commit sequence as the bind dialog's builder. It returns null when
         * fm is null; otherwise it adds the dialog under its own tag and commits allowing state
         * loss.
         */
        public UserFindPwdDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                Logger.error("UserFindPwdDialog", "show error : fragment manager is null.");
                return null;
            }
            final UserFindPwdDialog dialog = create(context);
            Logger.info("UserFindPwdDialog", "show PlatformLoginDialog.");
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(dialog, "UserFindPwdDialog");
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }

        public UserFindPwdBuilder setFindAccountListener(View.OnClickListener findAccountListener) {
            this.findAccountListener = findAccountListener;
            return this;
        }

        public UserFindPwdBuilder setBackListener(View.OnClickListener backListener) {
            this.backListener = backListener;
            return this;
        }
    }

    /**
     * True while alertPanel is shown in place of mainPanel. Both the Back key and the go-back
     * button read it.
     */
    private boolean showingAlert = false;
    @SuppressLint("ValidFragment")
    public UserFindPwdDialog(Context context) {
        this.context = context;
    }

    private void setBuilder(UserFindPwdBuilder builder) {
        this.builder = builder;
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(
                ResourceUtil.getIdentifier(context, "layout",
                        "dialog_hcplay_find_pwd"), container, false);
        // Both panels are locals captured by the listeners below, which toggle their visibility
        // together with showingAlert.
        RelativeLayout alertPanel = root.findViewById(getIdByName("dlg_text"));
        LinearLayout mainPanel = root.findViewById(getIdByName("dlg_main"));

        setCancelable(false);// 取消返回键和空白处点击返回

        // On key-up, Back first closes the alert panel if it is open. Only from the main panel
        // does it dismiss and call backListener, passing null as the view because no view was
        // clicked. Both cases return true, so the key is consumed.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (UserFindPwdDialog.this.showingAlert ) {
                        mainPanel.setVisibility(View.VISIBLE);
                        alertPanel.setVisibility(View.GONE);
                        showingAlert = false;
                    } else {
                        UserFindPwdDialog.this.dismissAllowingStateLoss();
                        if (UserFindPwdDialog.this.builder.backListener != null) {
                            UserFindPwdDialog.this.builder.backListener.onClick(null);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // Each find button dismisses the dialog before calling its listener.
        Button findPwdBtn = root.findViewById(getIdByName("btn_find_pwd"));
        findPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFindPwdDialog.this.dismissAllowingStateLoss();
                if (UserFindPwdDialog.this.builder.findPwdListener != null) {
                    UserFindPwdDialog.this.builder.findPwdListener.onClick(v);
                }
            }
        });

        Button btnFindAccount = root.findViewById(getIdByName("btn_find_account"));
        btnFindAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFindPwdDialog.this.dismissAllowingStateLoss();
                if (UserFindPwdDialog.this.builder.findAccountListener != null) {
                    UserFindPwdDialog.this.builder.findAccountListener.onClick(v);
                }
            }
        });

        TextView tips = root.findViewById(getIdByName("tips"));
        // The tip text comes from the settings singleton's getKefuText, called with the static
        // TransparencyActivity.currentInstance.
        tips.setText(HcplaySettings.getInstance().getKefuText(TransparencyActivity.currentInstance));

        Button showAlertButton = root.findViewById(getIdByName("btn_show_alert"));
        // Swaps the panels without dismissing and sets showingAlert, so Back and go-back restore
        // the main panel instead of closing.
        showAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPanel.setVisibility(View.GONE);
                alertPanel.setVisibility(View.VISIBLE);
                showingAlert = true;
            }
        });


        // Closes from either panel without consulting showingAlert.
        root.findViewById(ResourceUtil.getIdentifier(context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserFindPwdDialog.this.dismissAllowingStateLoss();
                if (UserFindPwdDialog.this.builder.closeListener != null) {
                    UserFindPwdDialog.this.builder.closeListener.onClick(v);
                }
            }
        });
        // Mirrors the Back key handler, except that backListener receives the clicked view instead
        // of null.
        root.findViewById(ResourceUtil.getIdentifier(context, "id", "btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserFindPwdDialog.this.showingAlert ) {
                    mainPanel.setVisibility(View.VISIBLE);
                    alertPanel.setVisibility(View.GONE);
                    showingAlert = false;
                } else {
                    UserFindPwdDialog.this.dismissAllowingStateLoss();
                    if (UserFindPwdDialog.this.builder.backListener != null) {
                        UserFindPwdDialog.this.builder.backListener.onClick(v);
                    }

                }

            }
        });
        return root;
    }
}
