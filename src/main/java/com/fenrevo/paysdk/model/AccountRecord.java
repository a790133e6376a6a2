/*
 * Holds one saved account's name, password, type and token. The strings start empty rather than
 * null and type starts at 0. The class has no ordering or checks of its own.
 */
package com.fenrevo.paysdk.model;

/**
 * 保存在本地的账号记录（账号、密码、类型、token）
 */
public class AccountRecord {
    private String account = "";
    private String password = "";
    private int type;
    private String token = "";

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
