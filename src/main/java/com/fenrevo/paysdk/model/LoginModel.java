/*
 * Persists a finished login and fills the in-memory session. saveLoginInfo writes to preferences
 * under a separate key group per user type, then copies the same values into UserSession.
 * uploadLoginInfo builds an AccountInfo record and stores it in AccountStore for the plain user
 * type only. Both read the current activity from the API factory, so one must exist when they run.
 */
package com.fenrevo.paysdk.model;

import android.app.Activity;

import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.paysdk.entity.AccountInfo;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.common2.AccountStore;
import com.fenrevo.paysdk.common2.AccountPrefs;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.StringUtil;

public class LoginModel {
    private static LoginModel instance = null;
    public static LoginModel getInstance() {
        if (instance == null)
            instance = new LoginModel();
        return instance;
    }

    /**
     * 本地保存用户登录信息
     *
     * @param account 账号
     */
    public void saveLoginInfo(String account, String openId, String pwd, String token, int type) {
        // The activity is the context for every preferences write below.
        Activity activity = HcplayApiFactory.getInstance().getContext();
        // Stored before the branch, so the last login type is recorded even for a type no branch
        // handles.
        AccountPrefs.putLong("usertype", type, activity);

        // Each type keeps its own key prefix (yk, fb, gp) or record store, so saving one type
        // leaves the others' stored logins untouched.
        if (type == Constant.MCH_USER_TYPE_YK) {
            // An empty password does not overwrite an earlier ykpwd; it only logs a warning.
            if (!StringUtil.isEmpty(pwd)) {
                AccountPrefs.putString("ykpwd", pwd, activity);
            } else {
                Logger.warn("LoginModel", "loginOK MCH_USER_TYPE_YK pwd 突然没了");
            }

            AccountPrefs.putString("ykaccount", account, activity);
            AccountPrefs.putString("ykid", openId, activity);
            AccountPrefs.putString("yktoken", token, activity);
            // Wall-clock milliseconds of this save.
            AccountPrefs.putLong("yktime", System.currentTimeMillis(), activity);

        } else if (type == Constant.MCH_USER_TYPE_USER) {

            // Plain accounts are saved as one AccountRecord through saveRecord; with an empty pwd
            // the record keeps no password.
            AccountRecord record = new AccountRecord();
            record.setAccount(account);
            if (!StringUtil.isEmpty(pwd))
                record.setPassword(pwd);
            else {
                Logger.warn("LoginModel", "loginOK MCH_USER_TYPE_USER pwd 突然没了");

            }
            record.setType(type);
            record.setToken(token);
            AccountPrefs.saveRecord(activity, record);
        } else if (type == Constant.MCH_USER_TYPE_FB) {
            AccountPrefs.putString("fbname", account, activity);
            AccountPrefs.putString("fbtoken", token, activity);
            // Unlike the yk and plain branches, fb and gp write pwd without an empty check, so an
            // empty value replaces the stored one.
            AccountPrefs.putString("fbpwd", pwd, activity);
            AccountPrefs.putString("fbid", openId, activity);
            AccountPrefs.putLong("fbtime", System.currentTimeMillis(), activity);

        } else if (type == Constant.MCH_USER_TYPE_GP) {
            AccountPrefs.putString("gpname", account, activity);
            AccountPrefs.putString("gpid", openId, activity);
            AccountPrefs.putString("gptoken", token, activity);
            AccountPrefs.putString("gppwd", pwd, activity);
            AccountPrefs.putLong("gptime", System.currentTimeMillis(), activity);
        }

        // Runs for every type, including unhandled ones, so the session always reflects the latest
        // call.
        UserSession.getInstance().session.setAccount(account);
        UserSession.getInstance().session.setPassword(pwd);
        UserSession.getInstance().session.setOpenId(openId);
        UserSession.getInstance().session.setUserType(type);
        UserSession.getInstance().session.setToken(token);

    }

    /**
     * Null account, pwd or token leaves that AccountInfo field at its default instead of setting
     * it.
     */
    public void uploadLoginInfo(String openId, String account, String pwd, String token, int type) {

        // 获取记录
        AccountInfo info = new AccountInfo();
        info.setGameId(GameInfo.getInstance().getGameId());
        info.setOpenId(openId);
        if (pwd != null) {
            info.setPass(pwd);
        }
        info.setTime(System.currentTimeMillis());
        info.setUserType(type);
        if (account != null) {
            info.setAccount(account);
        }

        if (token != null) {
            info.setToken(token);
        }
        // Only the plain user type reaches AccountStore; for other types the record is not kept.
        if (type == Constant.MCH_USER_TYPE_USER) {
            AccountStore.getInstance().saveAccount(HcplayApiFactory.getInstance().getContext(), info);
        }

    }



}
