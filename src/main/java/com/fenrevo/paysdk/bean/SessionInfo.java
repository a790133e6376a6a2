/*
 * Holds the fields of the current login session. Every string starts as "" and clear() restores
 * those defaults with type 0, so getters return null only if a setter was given null.
 * UserFunctionDialog reads the type to decide whether the guest binding button appears.
 */
package com.fenrevo.paysdk.bean;

/**
 * 当前登录会话（UserSession.session）
 */
public class SessionInfo {
    private String account = "";
    private String password = "";
    private String openId = "";
    private String token = "";
    private String email = "";
    private String accountId = "";
    /**
     * Exposed as getUserType and setUserType; 0 after construction or clear().
     */
    private int type;

    public void clear() {
        account = "";
        password = "";
        openId = "";
        token = "";
        email = "";
        accountId = "";
        type = 0;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getUserType() {
        return type;
    }

    public void setUserType(int type) {
        this.type = type;
    }
}
