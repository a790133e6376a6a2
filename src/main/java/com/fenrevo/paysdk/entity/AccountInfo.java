/*
 * Holds one saved account as a mutable record. Its string fields start as empty strings rather
 * than null, and its time field alone decides how records are ordered.
 */
package com.fenrevo.paysdk.entity;

/**
 * 本地保存的账号记录，按登录时间排序
 */
public class AccountInfo implements Comparable<AccountInfo> {
    private String gameId = "";
    private String account = "";
    private String pass = "";
    private String openId = "";
    private String token = "";
    private int userType;
    private long time;

    @Override
    public int compareTo(AccountInfo other) {
        // Sorts by time in ascending order. Long.compare avoids the overflow a subtraction could
        // hit: times 5 and 9 give -1, so sorting puts the older record first. Two records with the
        // same time compare as 0, whatever their other fields hold.
        return Long.compare(time, other.time);
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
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

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
