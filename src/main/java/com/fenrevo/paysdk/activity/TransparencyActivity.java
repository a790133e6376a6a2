/*
 * Hosts the SDK's login, account, binding, password and payment dialogs on top of an otherwise
 * empty activity. On creation it reads the launching intent's "start" extra and opens the matching
 * first dialog or starts a payment. Each show method runs only while its dialog field is null. It
 * builds the dialog through a builder, lets LoginManager bind it, shows it with the fragment
 * manager and stores the result. The shared listeners move between screens by calling
 * hideAllDialogs and then another show method. pendingLoginInfo holds a login that bind screens
 * may still finish, and the static currentInstance lets any thread show or dismiss the progress
 * dialog.
 */
package com.fenrevo.paysdk.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.fenrevo.open.HcplaySettings;
import com.fenrevo.open.OrderInfo;
import com.fenrevo.open.UserLoginInfo;
import com.fenrevo.paysdk.model.AccountRecord;
import com.fenrevo.paysdk.SdkCore;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.util.SdkState;
import com.fenrevo.paysdk.common2.AccountPrefs;
import com.fenrevo.paysdk.common2.ToastUtils;
import com.fenrevo.paysdk.dialog.LoginAllDialog;
import com.fenrevo.paysdk.dialog.PaySelectDialog;
import com.fenrevo.paysdk.dialog.UserBindMailDialog;
import com.fenrevo.paysdk.dialog.UserBindNormalDialog;
import com.fenrevo.paysdk.dialog.UserChangePwdDialog;
import com.fenrevo.paysdk.dialog.UserFindPwdDialog;
import com.fenrevo.paysdk.dialog.UserFunctionDialog;
import com.fenrevo.paysdk.dialog.UserInfoDialog;
import com.fenrevo.paysdk.dialog.UserLoginDialog;
import com.fenrevo.paysdk.dialog.UserMail2FindAccountDialog;
import com.fenrevo.paysdk.dialog.UserQuickLoginDialog;
import com.fenrevo.paysdk.dialog.UserRegDialog;
import com.fenrevo.paysdk.dialog.YKBindChooseDialog;
import com.fenrevo.paysdk.dialog.YKBindLoginTipsDialog;
import com.fenrevo.paysdk.payment.PayManager;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class TransparencyActivity extends MCBaseActivity {

    /**
     * Static handle used by showProgressDialog and dismissProgressDialog. It is set in onCreate
     * after the SDK state check and cleared in that instance's onDestroy, and is null at all other
     * times.
     */
    public static TransparencyActivity currentInstance = null;

    /**
     * Created only inside showProgressDialog's UI-thread runnable and set back to null by
     * dismissProgressDialog; while it is showing, finishIfNotLoading refuses to close the
     * activity.
     */
    private ProgressDialog progressDialog;

    // 各种弹出窗口
    public UserLoginDialog loginDialog = null;
    /**
     * Each dialog field also acts as an "already shown" flag: its show method builds nothing while
     * the field is set. hideAllDialogs nulls every field so the next show call builds a fresh
     * dialog.
     */
    public LoginAllDialog loginAllDialog = null;
    private YKBindChooseDialog ykBindChooseDialog = null;
    public UserBindNormalDialog bindNormalDialog = null;
    public UserQuickLoginDialog quickLoginDialog = null;
    public UserRegDialog regDialog = null;
    public UserFunctionDialog functionDialog = null;
    public UserInfoDialog infoDialog = null;
    public UserBindMailDialog bindMailDialog = null;
    public UserChangePwdDialog changePwdDialog = null;
    public PaySelectDialog paySelectDialog = null;
    public UserFindPwdDialog findPwdDialog = null;
    public UserMail2FindAccountDialog mail2FindAccountDialog = null;
    public YKBindLoginTipsDialog ykBindLoginTipsDialog = null;

    // 当前正在登录中的UserLoginInfo对象
    public UserLoginInfo pendingLoginInfo = null;

    /**
     * Shared close action; it ends the activity unless a server call's progress dialog is on
     * screen.
     */
    View.OnClickListener
            dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishIfNotLoading();
        };
    };

    /**
     * hideAllDialogs must come first: if loginAllDialog were still set, showLoginAllDialog would
     * return without showing anything.
     */
    View.OnClickListener
            showLoginAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllDialogs();
            showLoginAllDialog();
        };
    };

    View.OnClickListener
            showLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllDialogs();
            showLoginDialog();
        };
    };

    /**
     * Opens the plain binding form from the bind-choice screen.
     */
    View.OnClickListener
            showBindNormalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllDialogs();
            showBindNormalDialog();
        };
    };

    View.OnClickListener
            showInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllDialogs();
            showInfoDialog();
        };
    };

    /**
     * Used by the function menu; it clears the menu's reference before opening the bind-choice
     * screen.
     */
    View.OnClickListener
            showYKBindChooseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllDialogs();
            showYKBindChooseDialog();
        }
    };

    View.OnClickListener
            showBindMailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllDialogs();
            showBindMailDialog();
        }
    };

    /**
     * Opens password change in mode 1 from the function menu; the find-password path opens the
     * same dialog with mode 2.
     */
    View.OnClickListener
            showChangePwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllDialogs();
            showChangePwdDialog(1);
        }
    };

    // 关闭按钮：有挂起的登录信息时结束登录，否则关闭界面
    View.OnClickListener
            pendingLoginCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a pending login this only completes that login through LoginManager and clears
            // the field. The activity is closed only when nothing is pending.
            if (pendingLoginInfo != null) {
                LoginManager.getInstance().finishLogin(pendingLoginInfo);
                pendingLoginInfo = null;
            } else {
                finishIfNotLoading();
            }
        }
    };

    // 帐号登录 系列 返回按钮回调函数
    DialogInterface.OnKeyListener
            loginAllKeyListener = new DialogInterface.OnKeyListener() {

        // Runs on every key event the dialog passes in, with no key code or action check.
        // Returning true consumes the event, so the dialog does no default handling.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            hideAllDialogs();
            showLoginAllDialog();
            return true;
        }
    };

    // 登录选择对话框 返回按钮回调函数
    DialogInterface.OnKeyListener
            loginKeyListener = new DialogInterface.OnKeyListener() {
        // Returns false so the dialog still performs its own key handling after the close attempt.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            finishIfNotLoading();
            return false;
        }
    };

    // 返回按钮：关闭界面。很多对话框采用这个
    DialogInterface.OnKeyListener
            dismissKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            finishIfNotLoading();
            return false;
        }
    };

    // pending状态对话框 标准返回按钮响应
    DialogInterface.OnKeyListener
            backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Same branching as cancelPendingListener, for the back key. A pending login is
            // completed, and with nothing pending the user returns to the function menu.
            if (pendingLoginInfo != null) {
                LoginManager.getInstance().finishLogin(pendingLoginInfo);
                pendingLoginInfo = null;
            } else {
                hideAllDialogs();
                showFunctionDialog();
            }
            return false;
        }
    };

    // 前往登录时的返回按钮
    DialogInterface.OnKeyListener
            showLoginKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            hideAllDialogs();
            showLoginDialog();
            return false;
        }
    };

    /**
     * Behaves like showLoginListener; the registration dialog uses it as its back action.
     */
    View.OnClickListener
            showLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllDialogs();
            showLoginDialog();
        };
    };

    // 取消pending状态的回调函数
    View.OnClickListener
            cancelPendingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pendingLoginInfo != null) {
                LoginManager.getInstance().finishLogin(pendingLoginInfo);
                pendingLoginInfo = null;
            } else {
                hideAllDialogs();
                showFunctionDialog();
            }
        }
    };

    // 显示找回密码的回调函数
    View.OnClickListener
            showFindPwdListener = new View.OnClickListener() {
        // Does not call hideAllDialogs, so the find-password dialog opens while the login dialog's
        // reference stays set.
        @Override
        public void onClick(View v) {
            showFindPwdDialog();
        }
    };

    // 显示注册对话框的回调函数
    View.OnClickListener
            showRegListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllDialogs();
            showRegDialog();
        }
    };

    /**
     * The quick-login dialog's "change account" action, which leads to the login-choice screen.
     */
    View.OnClickListener
            showLoginAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllDialogs();
            showLoginAllDialog();
        };
    };

    /**
     * May be called from any thread. It does nothing when no activity instance is registered, and
     * otherwise posts the work to that instance's UI thread.
     */
    public static void showProgressDialog() {
        if (currentInstance == null)
            return;
        currentInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may have been destroyed before this ran.
                if (currentInstance == null)
                    return;
                // A new dialog is built only when none exists or the old one is no longer showing,
                // so repeated calls during one request show a single dialog.
                if (currentInstance.progressDialog == null
                        || !currentInstance.progressDialog.isShowing()) {
                    currentInstance.progressDialog = new ProgressDialog(currentInstance);
                    currentInstance.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Swallows every key, including back, so the user cannot cancel the
                            // dialog. Only dismissProgressDialog or onDestroy closes it.
                            return true;
                        }
                    });
                    currentInstance.progressDialog.setMessage("Server connection...");
                    currentInstance.progressDialog.show();
                }
            }
        });
    }

    /**
     * Acts at once on the calling thread. It clears the field so a later showProgressDialog builds
     * a new dialog.
     */
    public static void dismissProgressDialog() {
        if (currentInstance != null && currentInstance.progressDialog != null
                && currentInstance.progressDialog.isShowing()) {
            currentInstance.progressDialog.dismiss();
            currentInstance.progressDialog = null;
        }
    }

    /**
     * The tag defaults to MCH_OPEN_LOGIN when the extra is absent. A tag that equals none of the
     * four checked constants opens no dialog.
     */
    private void handleStartIntent() {
        // 处理开始接口
        Intent intent = getIntent();
        int startTag = intent.getIntExtra("start", Constant.MCH_OPEN_LOGIN);
        if (startTag == Constant.MCH_OPEN_ALL_LOGIN) {
            showLoginAllDialog();
        } else if (startTag == Constant.MCH_OPEN_QUICK_LOGIN) {
            showQuickLoginDialog();
        } else if (startTag == Constant.MCH_OPEN_USER_CENTER) {
            showFunctionDialog();
        } else if (startTag == Constant.MCH_OPEN_PAY) {
            // 支付的情况
            JSONArray list = HcplaySettings.getInstance().getPayShowList(this);
            // Exactly one configured pay method skips the selection dialog and places the order
            // directly. Two or more methods show the selector, and an empty list reports a
            // failure.
            if (list.length() == 1) {
                try {
                    String payWay = list.getString(0);
                    // The order is read from the same intent extras that carried the start tag.
                    OrderInfo orderInfo = new OrderInfo(intent.getExtras());
                    // If placeOrder returns false, for example when the configured name is not
                    // recognised, the user sees a toast and the failure is reported with code -1.
                    if (!PayManager.getInstance().placeOrder(this,
                            PayManager.getInstance().payTypeFromName(payWay), orderInfo)) {
                        String errTip = "支付相关设置异常," + payWay + "无法分析";
                        ToastUtils.showText(this, errTip);
                        PayManager.getInstance().notifyPayFailure(-1, errTip);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PayManager.getInstance().notifyPayFailure(-1, "支付相关设置异常,请检测hcplaysettings.json");
                }
            } else if (list.length() > 1) {
                // 弹出选择对话框
                showPaySelectDialog();
            } else {
                PayManager.getInstance().notifyPayFailure(-1, "没有支付相关设置,请检测hcplaysettings.json");
            }
        }
    }

    // 弹出绑定邮箱界面
    public void showBindMailDialog() {
        if (null == bindMailDialog) {
            LoginManager lm = LoginManager.getInstance();
            UserBindMailDialog.UserBindMailDialogBuilder builder = new UserBindMailDialog.UserBindMailDialogBuilder();
            builder.setOnKeyListener(backKeyListener).setOnBackListener(cancelPendingListener)
                    .setOnCloseListener(pendingLoginCancelListener);
            // Binding happens before show, so whatever LoginManager sets on the builder is in
            // place when the dialog is built.
            lm.bindUserBindMailDialog(builder);
            bindMailDialog = builder.show(this, getFragmentManager());
        }
    }

    // 弹出快速登录界面
    public void showQuickLoginDialog() {
        if (null == quickLoginDialog) {
            LoginManager lm = LoginManager.getInstance();
            UserQuickLoginDialog.Builder builder = new UserQuickLoginDialog.Builder()
                    .setChangeAccountListener(showLoginAllClickListener)
                    .setCloseListener(dismissListener);
            // Closing the quick-login dialog ends the activity, and "change account" goes to the
            // login-choice screen.
            lm.bindUserQuickLoginDialog(builder);
            quickLoginDialog = builder.show(this, getFragmentManager());
        }
    }

    // 清空所有对话框引用
    public void hideAllDialogs() {
        // Only drops references; nothing is dismissed here. progressDialog and pendingLoginInfo
        // are left unchanged.
        loginDialog = null;

        loginAllDialog = null;
        ykBindChooseDialog = null;

        quickLoginDialog = null;

        regDialog = null;

        functionDialog = null;

        infoDialog = null;

        bindNormalDialog = null;

        bindMailDialog = null;

        changePwdDialog = null;

        paySelectDialog = null;

        findPwdDialog = null;

        mail2FindAccountDialog = null;

        ykBindLoginTipsDialog = null;
    }

    /**
     * The mode value goes to the builder unchanged. Separate listeners are set for the user-menu
     * path and the forgot-password path.
     */
    public void showChangePwdDialog(int mode) {
        if (null == changePwdDialog) {
            LoginManager lm = LoginManager.getInstance();
            UserChangePwdDialog.Builder builder = new UserChangePwdDialog.Builder();
            builder.setUserKeyListener(backKeyListener).
                    setForgetKeyListener(showLoginKeyListener).setUserBackListener(cancelPendingListener)
                    .setForgetBackListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFindPwdDialog();
                        }
                    })
                    .setCloseListener(pendingLoginCancelListener).setMode(mode);
            lm.bindUserChangePwdDialog(builder);
            changePwdDialog = builder.show(this, getFragmentManager());
        }
    }

    public void showYKBindLoginTips(UserLoginInfo userInfo) {
        if (null == ykBindLoginTipsDialog) {
            // Stored before any bind dialog opens. The close and back listeners of the later bind
            // screens can then complete this login through finishLogin.
            pendingLoginInfo = userInfo;
            LoginManager lm = LoginManager.getInstance();
            YKBindLoginTipsDialog.YKBindLoginTipsBuilder builder = new YKBindLoginTipsDialog.YKBindLoginTipsBuilder();
            builder
                    .setBindListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showYKBindChooseDialog();
                        }
                    })
                    .setCancelListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling completes the pending login but leaves the
                                    // activity open.
                                    if (pendingLoginInfo != null) {
                                        lm.finishLogin(pendingLoginInfo);
                                        pendingLoginInfo = null;
                                    }
                                }
                            });
            builder.show(this, getFragmentManager());
        }
    }

    /**
     * Returns early while the progress dialog is showing, so close and back actions during a
     * server call are ignored. The isFinishing check avoids calling finish a second time.
     */
    public void finishIfNotLoading() {
        if (null != progressDialog && progressDialog.isShowing())
            return;
        hideAllDialogs();
        if (!isFinishing())
            finish();
    }

    // 弹出支付方式选择对话框
    public void showPaySelectDialog() {
        if (null == paySelectDialog) {
            Intent intent = getIntent();
            PaySelectDialog.PaySelectDialogBuilder builder = new PaySelectDialog.PaySelectDialogBuilder();
            // The launching intent goes to the selector, the same intent whose extras
            // handleStartIntent treats as the order.
            builder.setCloseListener(dismissListener)
                    .setKeyListener(dismissKeyListener)
                    .setIntent(intent);
            paySelectDialog = builder.show(this, getFragmentManager());
        }
    }

    public void showLoginAllDialog() {
        if (null == loginAllDialog) {
            LoginManager lm = LoginManager.getInstance();
            // The close button ends the activity, the back key attempts the same, and the
            // account-login option opens the login form.
            LoginAllDialog.LoginAllDialogBuilder builder = new LoginAllDialog.LoginAllDialogBuilder()
                    .setCloseListener(dismissListener)
                    .setKeyListener(loginKeyListener)
                    .setUserLoginListener(showLoginListener);
            lm.bindLoginAllDialog(builder);
            loginAllDialog = builder.show(this, getFragmentManager());
        }
    }

    public void showYKBindChooseDialog() {
        if (null == ykBindChooseDialog) {
            LoginManager lm = LoginManager.getInstance();
            YKBindChooseDialog.Builder builder = new YKBindChooseDialog.Builder();
            // Close and back on the bind-choice screen resolve the pending login; with nothing
            // pending they fall back to closing the activity or returning to the function menu.
            builder.setKeyListener(backKeyListener).setCloseListener(pendingLoginCancelListener)
                    .setBackListener(cancelPendingListener).setBindYkListener(showBindNormalListener);
            lm.bindYKBindChooseDialog(builder);
            ykBindChooseDialog = builder.show(this, getFragmentManager());
        }
    }

    public void showBindNormalDialog() {
        if (null == bindNormalDialog) {
            LoginManager lm = LoginManager.getInstance();
            UserBindNormalDialog.UserBindBuilder builder = new UserBindNormalDialog.UserBindBuilder();
            // Both the back button and the back key return to the bind-choice screen; the key
            // listener returns false, so default key handling still runs.
            builder.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllDialogs();
                    showYKBindChooseDialog();
                }
            }).setKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    hideAllDialogs();
                    showYKBindChooseDialog();
                    return false;
                }
            }).setCloseListener(pendingLoginCancelListener);
            lm.bindUserBindNormalDialog(builder);
            bindNormalDialog = builder.show(this, getFragmentManager());
        }
    }

    public void showFindPwdDialog() {
        if (null == findPwdDialog) {
            // Unlike the other show methods, this one builds its dialog without a LoginManager
            // binding call.
            UserFindPwdDialog.UserFindPwdBuilder builder = new UserFindPwdDialog.UserFindPwdBuilder();
            builder.setKeyListener(backKeyListener).setCloseListener(pendingLoginCancelListener)
                    .setBackListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideAllDialogs();
                            showLoginDialog();
                        }
                    })
                    .setFindPwdListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideAllDialogs();
                            // The find-password flow reuses the change-password dialog in mode 2.
                            showChangePwdDialog(2);
                        }
                    })
                    .setFindAccountListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideAllDialogs();
                            showMail2FindAccountDialog();
                        }
                    });
            findPwdDialog = builder.show(this, getFragmentManager());
        }
    }

    public void showFunctionDialog() {
        if (null == functionDialog) {
            LoginManager lm = LoginManager.getInstance();
            UserFunctionDialog.FunctionDialogBuilder builder = new UserFunctionDialog.FunctionDialogBuilder();
            // The menu's close action resolves a pending login if there is one, while its back key
            // simply tries to close the activity.
            builder.setCloseListener(pendingLoginCancelListener).
                    setKeyListener(dismissKeyListener)
                    .setInfoListener(showInfoListener)
                    .setYkBindChooseListener(showYKBindChooseListener).setBindMailListener(showBindMailListener)
                    .setChangePwdListener(showChangePwdListener);
            lm.bindUserFunctionDialog(builder);
            functionDialog = builder.show(this, getFragmentManager());
        }
    }

    public void showMail2FindAccountDialog() {
        if (null == mail2FindAccountDialog) {
            LoginManager lm = LoginManager.getInstance();
            UserMail2FindAccountDialog.Builder builder = new UserMail2FindAccountDialog.Builder();
            // Back returns to find-password and returns true, consuming the key event.
            builder.setKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    hideAllDialogs();
                    showFindPwdDialog();
                    return true;
                }
            }).setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllDialogs();
                    showFindPwdDialog();
                }
            }).setCloseListener(pendingLoginCancelListener);
            lm.bindUserMail2FindAccountDialog(builder);
            mail2FindAccountDialog = builder.show(this, getFragmentManager());
        }
    }

    public void showRegDialog() {
        if (null == regDialog) {
            LoginManager lm = LoginManager.getInstance();
            UserRegDialog.Builder builder = new UserRegDialog.Builder();
            // Back, by button or key, returns to the login form; close ends the activity.
            builder.setBackListener(showLoginClickListener).
                    setKeyListener(showLoginKeyListener).setCloseListener(dismissListener);
            lm.bindUserRegDialog(builder);
            regDialog = builder.show(this, getFragmentManager());
        }

    }

    public void showInfoDialog() {
        if (null == infoDialog) {
            LoginManager lm = LoginManager.getInstance();
            UserInfoDialog.InfoDialogBuilder builder = new UserInfoDialog.InfoDialogBuilder();
            // Back, by button or key, resolves a pending login, or with nothing pending returns to
            // the function menu.
            builder.setCloseListener(pendingLoginCancelListener).setKeyListener(backKeyListener)
                    .setBackListener(cancelPendingListener);
            lm.bindUserInfoDialog(builder);
            infoDialog = builder.show(this, getFragmentManager());
        }
    }

    public void showLoginDialog() {
        // Example: with stored records A then B, the form is filled with A's account and password.
        // With no stored list, or an empty one, both fields stay empty.
        String account = "";
        String password = "";
        // 从本地获取帐号信息
        LinkedList<AccountRecord> list = AccountPrefs.loadAccounts(this);
        // Stored accounts are loaded on every call, even when the login dialog already exists and
        // the values go unused.
        if (list != null && list.size() != 0) {
            AccountRecord record = list.getFirst();
            // 设置账号密码
            account = record.getAccount();
            password = record.getPassword();
        }

        // Back returns to the login-choice screen, the forgot and register links open their
        // dialogs, and close ends the activity.
        if (null == loginDialog) {
            LoginManager lm = LoginManager.getInstance();
            UserLoginDialog.LoginDialogBuilder builder = new UserLoginDialog.LoginDialogBuilder();
            builder.setAccount(account).setPassword(password).setCloseListener(dismissListener).
                    setGobackListener(showLoginAllListener).setKeyListener(loginAllKeyListener).
                    setForgotPasswordListener(showFindPwdListener).setRegisterListener(showRegListener);
            lm.bindUserLoginDialog(builder);
            loginDialog = builder.show(this, getFragmentManager());
        }
    }

    /**
     * Only delegates to the platform finish.
     */
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SdkCore gets the result first. LoginManager sees it only when SdkCore returns false, and
        // the lm null check skips it when there is no instance.
        if (!SdkCore.onActivityResult(requestCode, resultCode, data)) {
            LoginManager lm = LoginManager.getInstance();
            if (lm != null) {
                lm.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialogs hold listeners that cannot be saved, so a recreated activity does not restore
        // them: handleStartIntent shows the start dialog again.
        super.onCreate(null);

        // Returns before currentInstance is set, so this instance never becomes the static handle.
        // Its onDestroy then leaves any other instance's handle alone.
        if (SdkState.getInstance().getState() == -1) {
            // SDK未初始化时直接关闭
            finish();
            return;
        }

        // Must run before any content or dialog is attached to the window, which is why it comes
        // before handleStartIntent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Registered before the start dialogs open, so progress calls triggered by those flows
        // reach this instance.
        currentInstance = this;
        handleStartIntent();
    }


    @Override
    protected void onDestroy() {
        // Cleared first so static progress calls made from here on do nothing; a newer instance
        // keeps its handle.
        if (currentInstance == this)
            currentInstance = null;
        // Dismissed so a progress dialog still on screen does not outlive its window.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The remaining lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
