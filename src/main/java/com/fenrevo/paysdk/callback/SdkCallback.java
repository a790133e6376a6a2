/*
 * Declares the callbacks an implementer receives for account actions: mail codes, logout, account,
 * Google and guest login, password reset, binding, registration, account lookup and quick login.
 */
package com.fenrevo.paysdk.callback;

public interface SdkCallback {
    void onSendMailCode(int userType, String openId, String account, String email, int sendType);

    void onLogout();

    void onAccountLogin(String openId, String account, String password, boolean isBind);

    void onGoogleSignIn(String userId, String token, String userName);

    void onResetPassword(int userType, String account, String openId, String email, String checkCode, String newPassword);

    void onBindAccount(String openId, String oldAccount, String account, String password);

    /**
     * withToken and register are separate flags, so a caller can request any of the four
     * combinations.
     */
    void onGuestLogin(boolean withToken, boolean register);

    void onRegister(String account, String password);

    void onFindAccount(String email);

    void onQuickLogin();

    void onBindMail(int userType, String openId, String account, String email, String checkCode);
}
