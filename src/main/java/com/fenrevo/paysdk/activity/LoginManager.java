/*
 * Routes login, registration, account binding and recovery actions from the SDK dialogs into
 * server requests, and hands login results back to the game. Dialog binders receive the shared
 * dialogCallback or per-provider click listeners. Those read credentials from AccountPrefs or the
 * UserSession and call a start* method, which builds one request object and posts it. Result
 * handlers such as onLoginResult, saveYkAccount and onBindMailSuccess dismiss dialogs on
 * TransparencyActivity.currentInstance and end in finishLogin. The loginMode field is shared
 * between the Facebook and Google entry points and their result handlers, so it must be set before
 * a sign-in starts.
 */
package com.fenrevo.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.FacebookSdk;
import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.open.UserLoginInfo;
import com.fenrevo.paysdk.SdkCore;
import com.fenrevo.paysdk.account.BindMailRequest;
import com.fenrevo.paysdk.account.ForgetAccountRequest;
import com.fenrevo.paysdk.account.ForgetPwdRequest;
import com.fenrevo.paysdk.account.SendCodeRequest;
import com.fenrevo.paysdk.account.UserBind3rdRequest;
import com.fenrevo.paysdk.account.UserBindRequest;
import com.fenrevo.paysdk.account.UserInfoRequest;
import com.fenrevo.paysdk.account.UserLoginRequest;
import com.fenrevo.paysdk.account.UserRegisterRequest;
import com.fenrevo.paysdk.callback.SdkCallback;
import com.fenrevo.paysdk.common2.AccountStore;
import com.fenrevo.paysdk.common2.AccountPrefs;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.common2.ToastUtils;
import com.fenrevo.paysdk.model.GameInfo;
import com.fenrevo.paysdk.model.UserSession;
import com.fenrevo.paysdk.entity.AccountInfo;
import com.fenrevo.paysdk.payment.PayManager;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.dialog.DialogFactory;
import com.fenrevo.paysdk.dialog.LoginAllDialog;
import com.fenrevo.paysdk.dialog.UserBindMailDialog;
import com.fenrevo.paysdk.dialog.UserBindNormalDialog;
import com.fenrevo.paysdk.dialog.UserChangePwdDialog;
import com.fenrevo.paysdk.dialog.UserFunctionDialog;
import com.fenrevo.paysdk.dialog.UserInfoDialog;
import com.fenrevo.paysdk.dialog.UserLoginDialog;
import com.fenrevo.paysdk.dialog.UserMail2FindAccountDialog;
import com.fenrevo.paysdk.dialog.UserQuickLoginDialog;
import com.fenrevo.paysdk.dialog.UserRegDialog;
import com.fenrevo.paysdk.dialog.YKBindChooseDialog;

import java.util.Arrays;

/**
 * Holds no activity reference of its own; every UI step goes through the static
 * TransparencyActivity.currentInstance, which is null whenever no SDK screen is open.
 */
public class LoginManager {
    /**
     * Created lazily on the first getInstance call and never cleared in this class.
     */
    @SuppressLint("StaticFieldLeak")
    private static LoginManager instance;
    /**
     * Set to 1 by startFacebookLogin and startGoogleLogin and to 2 by the bind listeners. The
     * Facebook and Google result handlers treat every value other than 1 as binding, then reset it
     * to 0.
     */
    private int loginMode = 0;//1 第三方登录, 2 绑定第三方账号
    /**
     * Stays null when the Facebook SDK was not initialized at the first getInstance call;
     * onActivityResult then skips Facebook handling.
     */
    private CallbackManager callbackManager;//facebook 登录回调参数
    /**
     * Guards requestUserInfo against posting twice; it is set there and cleared only through
     * setPosting.
     */
    private boolean isPosting = false;
    /**
     * One callback shared by most dialogs through the bind* methods; each handler turns a dialog
     * action into a single start* request against the current SDK activity.
     */
    public SdkCallback dialogCallback = new SdkCallback() {
        @Override
        public void onQuickLogin() {
            // Chooses credentials by the stored usertype. Facebook, Google and guest users each
            // have their own preference keys; any other type falls back to the newest account
            // saved for the current game id.
            String openId = null, account = null, token = null;
            Activity context = HcplayApiFactory.getInstance().getContext();
            long currentType = AccountPrefs.getLong("usertype", context);
            if (currentType == Constant.MCH_USER_TYPE_FB) {
                openId = AccountPrefs.getString("fbid", context);
                account = AccountPrefs.getString("fbname", context);
                token = AccountPrefs.getString("fbtoken", context);
            } else if (currentType == Constant.MCH_USER_TYPE_GP) {
                openId = AccountPrefs.getString("gpid", context);
                account = AccountPrefs.getString("gpname", context);
                token = AccountPrefs.getString("gptoken", context);
            } else if (currentType == Constant.MCH_USER_TYPE_YK) {
                openId = AccountPrefs.getString("ykid", context);
                account = AccountPrefs.getString("ykaccount", context);
                token = AccountPrefs.getString("yktoken", context);
                // A guest may have been saved under a different type by saveYkAccount; a non-empty
                // stored type replaces MCH_USER_TYPE_YK for this login.
                String storedType=AccountPrefs.getString("ykusertype",context);
                if (!StringUtil.isEmpty(storedType)) {
                    currentType = Long.parseLong(storedType);
                }
            } else {
                // This fallback takes openId, token and account from the account store rather than
                // from preferences.
                AccountInfo accountInfo = AccountStore.getInstance().getLatestAccount(HcplayApiFactory.getInstance().getContext(), GameInfo.getInstance().getGameId());
                openId = accountInfo.getOpenId();
                token = accountInfo.getToken();
                account = accountInfo.getAccount();
            }
            // The password is sent as an empty string and the saved token as the token, with isReg
            // false. The quick login therefore relies on openId and token.
            startUserLoginOpenId(TransparencyActivity.currentInstance, openId, account, "", token, (int) currentType, false);
        }

        @Override
        public void onRegister(String account, String password) {
            startUserReg(TransparencyActivity.currentInstance, account, password, Constant.MCH_USER_TYPE_USER);
        }

        @Override
        public void onGoogleSignIn(String userId, String token, String userName) {
            // Mode 1 is a plain Google login. Any other value, including 0, binds the Google
            // account to the openId and password of the current session.
            if (loginMode == 1) {
                startUserLogin(TransparencyActivity.currentInstance, userId, null, token, Constant.MCH_USER_TYPE_GP);
            } else {
                String openId = UserSession.getInstance().session.getOpenId();
                String pwd = UserSession.getInstance().session.getPassword();
                startBindThirdAccount(TransparencyActivity.currentInstance, openId, userId, pwd, token, Constant.MCH_USER_TYPE_GP);
            }
            // Resets the mode so a later sign-in result is not handled with a stale mode.
            loginMode = 0;
        }

        @Override
        public void onBindAccount(String openId, String oldAccount, String account, String password) {
            startBindUser(TransparencyActivity.currentInstance, openId, oldAccount, account, password);
        }

        @Override
        public void onAccountLogin(String openId, String account, String password, boolean isBind) {
            // isBind is not used; this is a plain-account login with a password and no token.
            LoginManager.getInstance().startUserLoginOpenId(TransparencyActivity.currentInstance, openId, account, password, null, Constant.MCH_USER_TYPE_USER, false);
        }

        @Override
        public void onGuestLogin(boolean withToken, boolean register) {
            // The call's only effect is to create the singleton, and set up Facebook, if that has
            // not happened yet.
            LoginManager.getInstance();
            String account = AccountPrefs.getString("ykaccount", TransparencyActivity.currentInstance);
            String pwd = AccountPrefs.getString("ykpwd", TransparencyActivity.currentInstance);
            String token = null;
            // When withToken is false the token stays null, so the request carries only account,
            // password and openId.
            if (withToken) {
                token = AccountPrefs.getString("yktoken", TransparencyActivity.currentInstance);
            }
            String openId = AccountPrefs.getString("ykid", TransparencyActivity.currentInstance);
            // This is the same stored-type override as in onQuickLogin; Integer.parseInt throws if
            // the stored text is not numeric.
            String storedType=AccountPrefs.getString("ykusertype",TransparencyActivity.currentInstance);
            int userType = Constant.MCH_USER_TYPE_YK;
            if(!StringUtil.isEmpty(storedType))
            {
                userType=Integer.parseInt(storedType);
            }
            Logger.d("LoginActivity", "sdk_ykLogin: openid:" + openId + " name:" + account);
            // There are three outcomes. A forced registration comes first. Login with the saved
            // guest credentials happens only when both account and password are non-empty.
            // Otherwise a new guest is registered with empty account and password, as on a first
            // launch with nothing saved.
            if (register) {
                startUserReg(TransparencyActivity.currentInstance, StringUtil.emptyString(), StringUtil.emptyString(), userType);
            } else if (!StringUtil.isEmpty(account) && !StringUtil.isEmpty(pwd)) {
                startUserLoginOpenId(TransparencyActivity.currentInstance, openId, account, pwd, token, userType, true);
            } else {
                startUserReg(TransparencyActivity.currentInstance, StringUtil.emptyString(), StringUtil.emptyString(), userType);
            }
        }

        @Override
        public void onLogout() {
            // Closes the SDK screen before logging out through the API factory with its stored
            // context.
            if (TransparencyActivity.currentInstance != null) {
                TransparencyActivity.currentInstance.finish();
            }
            HcplayApiFactory.getInstance().logout(HcplayApiFactory.getInstance().getContext());
        }

        @Override
        public void onFindAccount(String email) {
            new ForgetAccountRequest().setEmail(email).post(TransparencyActivity.currentInstance);
        }

        @Override
        public void onBindMail(int userType, String openId, String account, String email, String checkCode) {
            startUserBindMail(TransparencyActivity.currentInstance, userType, openId, account, email, checkCode);
        }

        @Override
        public void onResetPassword(int userType, String account, String openId, String email, String checkCode, String newPassword) {
            startUserForgetPwd(TransparencyActivity.currentInstance, userType, account, openId, email, checkCode, newPassword);
        }

        @Override
        public void onSendMailCode(int userType, String openId, String account, String email, int sendType) {
            startMailCheckCode(TransparencyActivity.currentInstance, userType, openId, account, email, sendType);
        }
    };

    /**
     * The bind listeners set mode 2 before starting a sign-in. This one asks only for the
     * public_profile read permission, and its result reaches the callback registered in
     * initFacebook.
     */
    View.OnClickListener fbBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loginMode = 2;
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(TransparencyActivity.currentInstance, Arrays.asList("public_profile"));
        }
    };

    View.OnClickListener gpBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loginMode = 2;
            SdkCore.getInstance().getPayHelper().startSignIn(TransparencyActivity.currentInstance);
        }
    };

    View.OnClickListener twBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loginMode = 2;
        }
    };

    View.OnClickListener fbLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startFacebookLogin();
        }
    };

    View.OnClickListener gpLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startGoogleLogin();
        }
    };

    View.OnClickListener twLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loginMode = 1;
        }
    };

    /**
     * The guest button logs in with the saved guest token and never forces registration.
     */
    View.OnClickListener ykLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialogCallback.onGuestLogin(true, false);
        }
    };


    /**
     * Facebook setup happens only when the instance is first created.
     */
    public static LoginManager getInstance() {
        if (null == instance) {
            instance = new LoginManager();
            instance.initFacebook();
        }
        return instance;
    }

    private void initFacebook() {
        // If the Facebook SDK is not initialized at that moment, no callback is registered and
        // callbackManager stays null for the life of the singleton.
        if (FacebookSdk.isInitialized()) {
            callbackManager = CallbackManager.Factory.create();
            com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The Facebook user id serves as the account name and the access token as the
                    // third-party token.
                    String account = loginResult.getAccessToken().getUserId();
                    String token = loginResult.getAccessToken().getToken();
                    // If the SDK screen has closed in the meantime, the result is dropped, but
                    // loginMode is still reset below.
                    if (TransparencyActivity.currentInstance != null) {
                        if (loginMode == 1) {
                            startUserLogin(TransparencyActivity.currentInstance, account, null, token, Constant.MCH_USER_TYPE_FB);
                        } else {
                            // Binding case: the Facebook id is linked to the session's openId,
                            // with the session password sent as the token field.
                            String openId = UserSession.getInstance().session.getOpenId();
                            String pwd = UserSession.getInstance().session.getPassword();
                            startBindThirdAccount(TransparencyActivity.currentInstance, openId, account, pwd, token, Constant.MCH_USER_TYPE_FB);
                        }
                    }
                    loginMode = 0;
                }

                @Override
                public void onCancel() {
                    Logger.d("LoginActivity", "facebook login onCancel:");
                }

                @Override
                public void onError(FacebookException error) {
                    Logger.d("LoginActivity", "facebook login error:" + error.getMessage());
                }
            });
        }
    }

    /**
     * Needs a valid GameInfo; otherwise it only shows a toast. With no SDK screen open, it starts
     * TransparencyActivity with a "start" extra naming the screen to show. The context must be an
     * Activity for the cast.
     */
    public void openUserCenter(Context context) {
        if (GameInfo.getInstance().isValid()) {
            TransparencyActivity currentInstance = TransparencyActivity.currentInstance;
            if (currentInstance == null) {
                Intent intent = new Intent(context, TransparencyActivity.class);
                intent.putExtra("start", Constant.MCH_OPEN_USER_CENTER);
                ((Activity) context).startActivity(intent);
            } else {
                currentInstance.showFunctionDialog();
            }
        } else {
            ToastUtils.showText(context, "SDK没有初始化");
        }
    }

    /**
     * After a password change, the session is logged out and the login dialog is shown again. An
     * SDK screen must be open, because currentInstance is dereferenced without a check.
     */
    public void onPasswordChanged() {
        TransparencyActivity currentInstance = TransparencyActivity.currentInstance;
        int id = ResourceUtil.getIdentifier(currentInstance, "string", "USER_CHANGE_PWD_SUCC");
        String msg = currentInstance.getResources().getString(id);
        ToastUtils.showText(HcplayApiFactory.getInstance().getContext(), msg);
        UserSession.getInstance().logout(HcplayApiFactory.getInstance().getContext(), 1, 2, HcplayApiFactory.getInstance().getLogoutCallback());
        currentInstance.hideAllDialogs();
        currentInstance.showLoginDialog();
    }

    /**
     * Updates the in-memory session first. Only when an SDK screen is open does it save the guest
     * account, password and type, which onGuestLogin and onQuickLogin read later.
     */
    public void saveYkAccount(int userType, String openId, String account, String password, String ckey) {
        TransparencyActivity currentInstance = TransparencyActivity.currentInstance;
        UserSession.getInstance().session.setAccount(account);
        UserSession.getInstance().session.setPassword(password);
        UserSession.getInstance().session.setOpenId(openId);
        UserSession.getInstance().session.setUserType(userType);
        if (null != currentInstance) {
            AccountPrefs.putString("ykaccount", account, currentInstance);
            AccountPrefs.putString("ykpwd", password, currentInstance);
            // The type is saved as text; both login paths parse it back and use it in place of
            // MCH_USER_TYPE_YK.
            AccountPrefs.putString("ykusertype", String.valueOf(userType), TransparencyActivity.currentInstance);
            // A login waiting on this save is completed and cleared. Otherwise a bind-success
            // alert is shown, and its button logs out and reopens the full login dialog.
            if (null != currentInstance.pendingLoginInfo) {
                finishLogin(currentInstance.pendingLoginInfo);
                currentInstance.pendingLoginInfo = null;
            } else {
                int id = ResourceUtil.getIdentifier(currentInstance, "string", "YK_BIND_SUCC");
                String msg = currentInstance.getString(id);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click handler reads currentInstance again when it runs, so it acts
                        // on whichever SDK activity is current at that moment.
                        if (null != TransparencyActivity.currentInstance.bindNormalDialog)
                            TransparencyActivity.currentInstance.bindNormalDialog.dismissAllowingStateLoss();
                        TransparencyActivity.currentInstance.hideAllDialogs();
                        UserSession.getInstance().logout(HcplayApiFactory.getInstance().getContext(), 0, 2, HcplayApiFactory.getInstance().getLogoutCallback());
                        TransparencyActivity.currentInstance.showLoginAllDialog();
                    }
                };

                DialogFactory.showAlertDialog(currentInstance, null, msg,
                        currentInstance.getApplicationContext(), null, listener);
            }
        }
    }

    /**
     * Same gate and launch pattern as openUserCenter, but it opens the full login dialog.
     */
    public void openAllLogin(Context context) {
        if (GameInfo.getInstance().isValid()) {
            TransparencyActivity currentInstance = TransparencyActivity.currentInstance;
            if (currentInstance == null) {
                Intent intent = new Intent(context, TransparencyActivity.class);
                intent.putExtra("start", Constant.MCH_OPEN_ALL_LOGIN);
                ((Activity) context).startActivity(intent);
            } else {
                currentInstance.showLoginAllDialog();
            }
        } else {
            ToastUtils.showText(context, "SDK没有初始化");
        }
    }

    /**
     * Asks the server to email a verification code. sendType and userType are passed through
     * unchanged; the code later comes back through startUserBindMail or startUserForgetPwd.
     */
    public void startMailCheckCode(Context context, int userType, String openId, String account, String email, int sendType) {
        SendCodeRequest request = new SendCodeRequest();
        Logger.d("LoginActivity", "startMailCheckCodePost string_account:" + account + " string_mail:" + email);
        request.setEmail(email).setOpenId(openId)
                .setAccount(account).setRegisterType(userType).setSendType(sendType)
                .post(context);
    }

    /**
     * The emailed check code is sent as the request's ekey, along with the user type as the
     * register type.
     */
    public void startUserBindMail(Context context, int userType, String openId, String account, String email, String checkCode) {
        BindMailRequest request = new BindMailRequest();
        Logger.d("LoginActivity", "startUserBindMailPost string_openid: " + openId + " ,string_account:" + account + " string_mail:" + email);
        request.setEmail(email)
                .setAccount(account)
                .setEkey(checkCode)
                .setRegisterType(userType)
                .setOpenId(openId)
                .post(context);
    }

    /**
     * The emailed code is sent as the verify key, together with the new password and user type.
     */
    public void startUserForgetPwd(Context context, int userType, String account, String openId, String email, String checkCode, String newPassword) {
        ForgetPwdRequest request = new ForgetPwdRequest();
        Logger.d("LoginActivity", "startUserForgetPwdPost string_account:" + account + " str_openid:" + openId + " string_mail:" + email);
        request.setOpenId(openId)
                .setEmail(email).setAccount(account)
                .setVerifyKey(checkCode)
                .setNewPassword(newPassword).setUserType(userType).post(context);
    }

    /**
     * registerType sets the account kind. Guest registrations arrive here with empty account and
     * password.
     */
    public void startUserReg(Context context, String account, String pwd, int registerType) {

        UserRegisterRequest request = new UserRegisterRequest();
        Logger.d("LoginActivity", "startUserRegPost name:" + account);
        request.setAccount(account)
                .setPassword(pwd)
                .setRegisterType(registerType).post(context);
    }

    /**
     * For third-party logins, pwd goes into the token field and the provider token into the
     * third-token field, with the login flag off. Both callers in this class pass a null pwd.
     */
    public void startUserLogin(Context context, String account, String pwd, String token, int userType) {
        UserLoginRequest request = new UserLoginRequest();

        request.setAccount(account).setUserType(userType)
                .setToken(pwd)
                .setLoginFlag(false)
                .setThirdToken(token).post(context);

    }

    /**
     * Always sends the guest register type, together with the old and new account names, the guest
     * openId and the new password.
     */
    public void startBindUser(Context context, String openId, String oldAccount, String account, String password) {

        UserBindRequest request = new UserBindRequest();
        Logger.d("LoginActivity", "startBindUserPost string_openid:" + openId + ",name:" + account);
        request.setAccount(account).setRegisterType(Constant.MCH_USER_TYPE_YK).
                setOldAccount(oldAccount).setOpenId(openId)
                .setNewPassword(password).post(context);
    }

    /**
     * oldAccount is read from the session, not passed by the caller. As in startUserLogin, pwd
     * fills the token field and the provider token the third-token field.
     */
    public void startBindThirdAccount(Context context, String openId, String account, String pwd, String token, int userType) {
        UserBind3rdRequest request = new UserBind3rdRequest();
        String oldAccount = UserSession.getInstance().getAccount();
        request.setAccount(account).setOldAccount(oldAccount).setOpenId(openId).setRegisterType(userType).setToken(pwd).setThirdToken(token)
                .post(context);

    }

    /**
     * Unlike startUserLogin, this sends pwd as the password and token as the token, and passes
     * isReg as the login flag. Only the guest auto-login passes true.
     */
    public void startUserLoginOpenId(Context context, String openId, String account, String pwd, String token, int userType, boolean isReg) {
        UserLoginRequest request = new UserLoginRequest();
        request.setAccount(account)
                .setUserType(userType)
                .setPassword(pwd)
                .setLoginFlag(isReg)
                .setToken(token)
                .setOpenId(openId).post(context);
    }

    /**
     * Closes the SDK screen unless it is still loading, then hands the result to the game's login
     * callback if one is set.
     */
    public void finishLogin(UserLoginInfo data) {
        TransparencyActivity currentInstance = TransparencyActivity.currentInstance;
        if (currentInstance != null) {
            currentInstance.finishIfNotLoading();
        }
        if (HcplayApiFactory.getInstance().getLoginCallback() != null) {
            HcplayApiFactory.getInstance().getLoginCallback().onFinish(data);
        }
    }


    public void bindUserFunctionDialog(UserFunctionDialog.Binder binder) {
        binder.setCallback(dialogCallback);
    }

    /**
     * The full login dialog gets click listeners keyed "fb", "gp" and "tw", plus the guest
     * listener, but not dialogCallback.
     */
    public void bindLoginAllDialog(LoginAllDialog.Binder binder) {
        binder.setClickListener("fb", fbLoginListener);
        binder.setClickListener("gp", gpLoginListener);
        binder.setClickListener("tw", twLoginListener);
        binder.setYkClickListener(ykLoginListener);
    }

    public void bindUserInfoDialog(UserInfoDialog.Binder binder) {
        binder.setCallback(dialogCallback);
    }

    public void bindUserChangePwdDialog(UserChangePwdDialog.Binder binder) {
        binder.setCallback(dialogCallback);
    }

    public void bindUserBindNormalDialog(UserBindNormalDialog.Binder binder) {
        binder.setCallback(dialogCallback);
    }

    public void bindUserBindMailDialog(UserBindMailDialog.Binder binder) {
        binder.setCallback(dialogCallback);
    }

    /**
     * The login dialog gets the same provider listeners and the shared callback, but no guest
     * listener.
     */
    public void bindUserLoginDialog(UserLoginDialog.Binder binder) {
        binder.setClickListener("fb", fbLoginListener);
        binder.setClickListener("gp", gpLoginListener);
        binder.setClickListener("tw", twLoginListener);
        binder.setCallback(dialogCallback);
    }

    public void bindUserMail2FindAccountDialog(UserMail2FindAccountDialog.Binder binder) {
        binder.setCallback(dialogCallback);
    }

    public void bindUserQuickLoginDialog(UserQuickLoginDialog.Binder binder) {
        binder.setCallback(dialogCallback);
    }

    public void bindUserRegDialog(UserRegDialog.Binder binder) {
        binder.setCallback(dialogCallback);
    }

    /**
     * The guest bind chooser gets the bind listeners, so sign-ins started there run with loginMode
     * 2 and bind instead of logging in.
     */
    public void bindYKBindChooseDialog(YKBindChooseDialog.Binder binder) {
        binder.setClickListener("fb", fbBindListener);
        binder.setClickListener("gp", gpBindListener);
        binder.setClickListener("tw", twBindListener);
    }

    /**
     * Saves the email in the session, confirms with a toast, closes the bind-mail dialog and
     * returns to the function dialog. currentInstance and its bindMailDialog must both be
     * non-null.
     */
    public void onBindMailSuccess(String email) {
        TransparencyActivity currentInstance = TransparencyActivity.currentInstance;
        UserSession.getInstance().setEmail(email);
        String msg = currentInstance.getResources().getString(ResourceUtil.getIdentifier(currentInstance, "string", "USER_BIND_MAIL_SUCC"));
        ToastUtils.showText(currentInstance, msg);
        currentInstance.bindMailDialog.dismissAllowingStateLoss();
        currentInstance.showFunctionDialog();
    }

    /**
     * Refreshes the info dialog only when both the screen and the dialog exist.
     */
    public void onUserInfoLoaded() {
        TransparencyActivity currentInstance = TransparencyActivity.currentInstance;
        if (null != currentInstance && null != currentInstance.infoDialog) {
            currentInstance.infoDialog.showUserInfo();
        }
    }

    public void setPosting(boolean isPosting) {
        this.isPosting = isPosting;
    }

    /**
     * Facebook gets the first chance at every activity result, and returns true if it consumes it.
     * For request code 983043, result 1044481 finishes the screen and reports payment success, and
     * result 1044482 reports failure -5 with a cancel message. Everything else, including those
     * two cases, returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != callbackManager && callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (requestCode == 983043) {
            if (resultCode == 1044481) {
                Logger.i("LoginActivity", "[支付流程]:paypal 页面支付成功");
                TransparencyActivity view = TransparencyActivity.currentInstance;
                if (view != null) {
                    view.finish();
                }
                PayManager.getInstance().notifyPaySuccess();
            } else if (resultCode == 1044482) {
                Logger.i("LoginActivity", "[支付流程]:paypal 页面支付取消");
                TransparencyActivity view = TransparencyActivity.currentInstance;
                if (view != null) {
                    view.finish();
                }
                PayManager.getInstance().notifyPayFailure(-5, "User canceled");
            }
        }
        return false;
    }

    /**
     * Unlike the other open methods, this does nothing when an SDK screen is already open.
     */
    public void openQuickLogin(Context context) {
        if (GameInfo.getInstance().isValid()) {
            TransparencyActivity currentInstance = TransparencyActivity.currentInstance;
            if (currentInstance == null) {
                Intent intent = new Intent(context, TransparencyActivity.class);
                intent.putExtra("start", Constant.MCH_OPEN_QUICK_LOGIN);
                ((Activity) context).startActivity(intent);
            }
        } else {
            ToastUtils.showText(context, "SDK没有初始化");
        }
    }

    public void onLoginResult(UserLoginInfo loginData) {
        // The quick-login dialog is closed and cleared whatever the error code.
        TransparencyActivity currentInstance = TransparencyActivity.currentInstance;
        if (null != currentInstance && null != currentInstance.quickLoginDialog) {
            currentInstance.quickLoginDialog.dismissAllowingStateLoss();
            currentInstance.quickLoginDialog = null;
        }
        // Error code 1 closes and clears the registration, full-login and login dialogs before
        // going on.
        if (loginData.getErrCode() == 1) {

            if (null != currentInstance) {
                if (null != currentInstance.regDialog) {
                    currentInstance.regDialog.dismissAllowingStateLoss();
                    currentInstance.regDialog = null;
                }

                if (null != currentInstance.loginAllDialog) {
                    currentInstance.loginAllDialog.dismissAllowingStateLoss();
                    currentInstance.loginAllDialog = null;
                }

                if (null != currentInstance.loginDialog) {
                    currentInstance.loginDialog.dismissAllowingStateLoss();
                    currentInstance.loginDialog = null;
                }
            }
            // With code 1, only the guest register type stops here to show the bind tips. Every
            // other type goes on to finishLogin.
            if (loginData.getRegisterType() != Constant.MCH_USER_TYPE_USER
                    && loginData.getRegisterType() == Constant.MCH_USER_TYPE_YK) {
                if (null != currentInstance) {
                    currentInstance.showYKBindLoginTips(loginData);
                }
                return;
            }
        } else {
            // For other codes, nothing happens when there is no screen. If any login dialog is
            // still open, the game callback is notified but the screen is left open. With no
            // dialog open, control falls through to finishLogin.
            if (null == currentInstance) {
                return;
            }
            if (null != currentInstance.regDialog || null != currentInstance.loginAllDialog
                    || null != currentInstance.loginDialog || null != currentInstance.quickLoginDialog) {
                if (HcplayApiFactory.getInstance().getLoginCallback() != null) {
                    HcplayApiFactory.getInstance().getLoginCallback().onFinish(loginData);
                }
                return;
            }
        }
        finishLogin(loginData);
    }

    /**
     * Uses the factory's stored context, which openUserCenter casts to Activity.
     */
    public void reopenUserCenter() {
        openUserCenter(HcplayApiFactory.getInstance().getContext());
    }

    /**
     * Sets mode 1 before starting, so the Facebook callback logs in rather than binds.
     */
    public void startFacebookLogin() {
        loginMode = 1;
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(TransparencyActivity.currentInstance, Arrays.asList("public_profile"));
    }

    /**
     * Posts the session's openId, account, user type and password (sent in the token field). Later
     * calls are ignored until setPosting(false) clears the guard.
     */
    public void requestUserInfo(Context context) {
        if (isPosting) {
            return;
        }
        isPosting = true;
        UserInfoRequest request = new UserInfoRequest();
        String openId = UserSession.getInstance().session.getOpenId();
        String account = UserSession.getInstance().session.getAccount();
        String pwd = UserSession.getInstance().session.getPassword();
        int userType = UserSession.getInstance().session.getUserType();
        request.setOpenId(openId).setAccount(account).setToken(pwd).setUserType(userType).post(context);
    }

    /**
     * Mode 1 makes onGoogleSignIn log in rather than bind when the sign-in result reaches it.
     */
    public void startGoogleLogin() {
        loginMode = 1;
        SdkCore.getInstance().getPayHelper().startSignIn(TransparencyActivity.currentInstance);
    }
}
