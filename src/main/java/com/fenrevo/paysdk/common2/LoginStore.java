/*
 * Single shared instance that reads app_key from the settings file and clears saved login state.
 * Removing usertype makes HcplayApiFactory.autologin open the full login screen; clearToken also
 * drops the three stored login tokens.
 */
package com.fenrevo.paysdk.common2;

import android.content.Context;

import com.fenrevo.open.HcplaySettings;

/**
 * 登录状态：请求加密的密钥，退出时清除自动登录标记
 */
public class LoginStore {
    private static LoginStore instance = null;

    public static LoginStore getInstance() {
        if (instance == null) {
            instance = new LoginStore();
        }
        return instance;
    }

    /**
     * AES密钥（16/24/32字节），取自 hcplaysettings.json
     */
    public String getKey(Context context) {
        // Empty string when app_key is missing from the settings file.
        return HcplaySettings.getInstance().getAppKey(context);
    }

    /**
     * 清除上次登录类型，下次不再自动登录；clearToken 时一并清除保存的 token
     */
    public void clearLogin(Context context, boolean clearToken) {
        AccountPrefs.remove("usertype", context);
        if (clearToken) {
            AccountPrefs.remove("yktoken", context);
            AccountPrefs.remove("fbtoken", context);
            AccountPrefs.remove("gptoken", context);
        }
    }
}
