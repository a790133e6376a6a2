/*
 * Reads assets/hcplaysettings.json once, caches it as a JSONObject and serves each key through its
 * own getter. String getters fall back to an empty string, getPayShowList to an empty array and
 * getMycardSandbox to false, so callers never get null. When the file cannot be read or parsed,
 * the error is logged and an empty object is returned without caching, so the next getter tries
 * the file again.
 */
package com.fenrevo.open;

import android.content.Context;

import com.fenrevo.paysdk.common2.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取 assets/hcplaysettings.json 中的游戏配置
 */
public class HcplaySettings {
    private static HcplaySettings instance = null;
    private JSONObject settings = null;

    public static HcplaySettings getInstance() {
        if (instance == null) {
            instance = new HcplaySettings();
        }
        return instance;
    }

    private JSONObject load(Context context) {
        // settings stays null after a failure, which is what makes later calls retry.
        if (settings == null) {
            try {
                InputStream in = context.getAssets().open("hcplaysettings.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Copies 1024-byte chunks into the buffer stream until read returns -1 at the end
                // of the file.
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                // Bytes are decoded as UTF-8; malformed JSON throws and lands in the catch below.
                settings = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                Logger.error("HcplaySettings", "hcplaysettings.json 读取失败:" + e);
                return new JSONObject();
            }
        }
        return settings;
    }

    private String get(Context context, String key) {
        // optString turns non-string values into text, so a numeric game_id of 42 comes back as
        // "42".
        return load(context).optString(key, "");
    }

    public String getGameID(Context context) {
        return get(context, "game_id");
    }

    public String getGameName(Context context) {
        return get(context, "game_name");
    }

    public String getAppChannel(Context context) {
        return get(context, "app_channel");
    }

    public String getSignKey(Context context) {
        return get(context, "sign_key");
    }

    public String getAppKey(Context context) {
        return get(context, "app_key");
    }

    public String getServerUrl(Context context) {
        return get(context, "server_url");
    }

    public JSONArray getPayShowList(Context context) {
        JSONArray list = load(context).optJSONArray("pay_show_list");
        return list != null ? list : new JSONArray();
    }

    public String getKefuText(Context context) {
        return get(context, "kefu_text");
    }

    public String getUserRegSerUrl(Context context) {
        return get(context, "user_reg_ser_url");
    }

    public String getGoogleId(Context context) {
        return get(context, "google_id");
    }

    public boolean getMycardSandbox(Context context) {
        // Unlike adjust_is_sandbox, this key is read as a JSON boolean, defaulting to false when
        // absent.
        return load(context).optBoolean("mycard_sandbox", false);
    }

    public String getAdjustToken(Context context) {
        return get(context, "adjust_token");
    }

    public String getAdjustIsSandbox(Context context) {
        // Returned as raw text rather than a boolean, so callers must parse the value themselves.
        return get(context, "adjust_is_sandbox");
    }

    public String getAdjustSecret(Context context) {
        return get(context, "adjust_secret");
    }

    public String getAdjustInfo1(Context context) {
        return get(context, "adjust_info1");
    }

    public String getAdjustInfo2(Context context) {
        return get(context, "adjust_info2");
    }

    public String getAdjustInfo3(Context context) {
        return get(context, "adjust_info3");
    }

    public String getAdjustInfo4(Context context) {
        return get(context, "adjust_info4");
    }

    public String getAdjustEventRegUser(Context context) {
        return get(context, "adjust_event_reg_user");
    }
}
