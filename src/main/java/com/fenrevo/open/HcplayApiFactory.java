/*
 * Public entry point of the SDK, kept as one lazily created instance. init() copies the game
 * settings from the assets file into GameInfo, sets the server base URL, calls SdkCore.initAdjust
 * and posts a start request. The other calls hand login, logout, payment, agreement and user
 * center work to LoginManager, UserSession, PayManager and BrowserOpener. The instance holds the
 * activity given to init and the login and logout callbacks for other code to read back, while the
 * pay callback goes straight to PayManager.
 */
package com.fenrevo.open;

import android.app.Activity;
import android.text.TextUtils;

import com.fenrevo.paysdk.SdkCore;
import com.fenrevo.paysdk.account.StartGetRequest;
import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.common2.AccountPrefs;
import com.fenrevo.paysdk.common2.BrowserOpener;
import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.model.GameInfo;
import com.fenrevo.paysdk.model.UserSession;
import com.fenrevo.paysdk.payment.PayManager;
import com.fenrevo.paysdk.util.SdkState;

/**
 * SDK对外接口
 */
public class HcplayApiFactory {
    private static HcplayApiFactory instance = null;
    private Activity context;
    private UserLoginInfo.LoginCallback loginCallback;
    private UserLoginInfo.LogoutCallback logoutCallback;

    public static HcplayApiFactory getInstance() {
        if (instance == null) {
            instance = new HcplayApiFactory();
        }
        return instance;
    }

    /**
     * 初始化：读取配置，设置服务器地址，发送启动请求
     */
    public void init(Activity activity, boolean debug) {
        // Replaced on every init call; getContext() returns whichever activity was passed last.
        context = activity;
        HcplaySettings settings = HcplaySettings.getInstance();
        GameInfo gameInfo = GameInfo.getInstance();
        gameInfo.setGameId(settings.getGameID(activity));
        gameInfo.setGameName(settings.getGameName(activity));
        gameInfo.setAppChannel(settings.getAppChannel(activity));
        gameInfo.setSignKey(settings.getSignKey(activity));
        gameInfo.setDebugMode(debug);
        // server_url comes from the settings file, and HcplaySettings yields an empty string when
        // the key is missing.
        ApiUrls.setBaseUrl(settings.getServerUrl(activity));
        SdkCore.getInstance().initAdjust(activity);
        SdkState.getInstance().setState(1);
        new StartGetRequest().post(activity);
    }

    public Activity getContext() {
        return context;
    }

    public void initLoginCallback(UserLoginInfo.LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public UserLoginInfo.LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void initLogoutCallback(UserLoginInfo.LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public UserLoginInfo.LogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public void initPayCallback(OrderInfo.PayCallback payCallback) {
        PayManager.getInstance().setPayCallback(payCallback);
    }

    /**
     * 有上次登录记录时快速登录，否则打开登录选择界面
     */
    public void autologin(Activity activity, boolean auto) {
        // Whenever LoginStore.clearLogin has removed usertype, getLong returns 0 and the full
        // login screen opens even when auto is true.
        if (auto && AccountPrefs.getLong("usertype", activity) > 0) {
            LoginManager.getInstance().openQuickLogin(activity);
        } else {
            startLogin(activity);
        }
    }

    public void startLogin(Activity activity) {
        LoginManager.getInstance().openAllLogin(activity);
    }

    public void logout(Activity activity) {
        // Passes whatever logout callback was registered, which is null if initLogoutCallback was
        // never called.
        UserSession.getInstance().logout(activity, 0, 1, logoutCallback);
    }

    public boolean isLogin() {
        // TextUtils.isEmpty treats null and "" alike, so a cleared token and a never-set token
        // both mean logged out.
        return !TextUtils.isEmpty(UserSession.getInstance().getToken());
    }

    public void showPay(Activity activity, OrderInfo orderInfo) {
        PayManager.getInstance().openPayActivity(activity, orderInfo);
    }

    public void showAgreement(Activity activity) {
        BrowserOpener.openUrl(activity, ApiUrls.getUserRegServerUrl());
    }

    public void showUserCenter(Activity activity) {
        LoginManager.getInstance().openUserCenter(activity);
    }

    public void initProductList(String productList) {
        PayManager.getInstance().initProductList(productList);
    }
}
