/*
 * Login result handed to LoginCallback.onFinish, plus the two callback interfaces that
 * HcplayApiFactory stores for login and logout.
 */
package com.fenrevo.open;

/**
 * 登录结果：errCode 1 成功，-1 失败
 */
public class UserLoginInfo {
    private int errCode;
    private String errMsg;
    private String openId;
    private String account;
    private String token;
    private int registerType;

    public interface LoginCallback {
        /**
         * Registered through HcplayApiFactory.initLoginCallback and read back with
         * getLoginCallback.
         */
        void onFinish(UserLoginInfo userLoginInfo);
    }

    public interface LogoutCallback {
        /**
         * HcplayApiFactory.logout hands the registered instance to UserSession.logout.
         */
        void logoutResult(int code, int codeInner);
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }
}
