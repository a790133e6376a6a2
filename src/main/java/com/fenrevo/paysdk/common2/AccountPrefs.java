/*
 * Static helpers over one private SharedPreferences file named by Constant.PRE_NAME: typed reads
 * with "" or 0 defaults, writes and removals, plus the saved account list. The list lives as a
 * JSON array string under "accounts"; each change loads it whole, edits it and writes it all back,
 * keeping the newest login first and one record per account name.
 */
package com.fenrevo.paysdk.common2;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.model.AccountRecord;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地偏好设置，以及保存过的账号列表（最近登录的在最前）
 */
public class AccountPrefs {
    private static final String KEY_ACCOUNTS = "accounts";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constant.PRE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void putString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(String key, Context context) {
        // 0 for a missing key; autologin treats only values above 0 as a saved login type.
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void remove(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }

    public static LinkedList<AccountRecord> loadAccounts(Context context) {
        LinkedList<AccountRecord> list = new LinkedList<>();
        try {
            // A missing key parses "[]", giving an empty list.
            JSONArray array = new JSONArray(prefs(context).getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AccountRecord record = new AccountRecord();
                record.setAccount(item.optString("account"));
                record.setPassword(item.optString("password"));
                record.setType(item.optInt("type"));
                record.setToken(item.optString("token"));
                list.add(record);
            }
        } catch (JSONException e) {
            Logger.error("AccountPrefs", "loadAccounts " + e);
        }
        return list;
    }

    /**
     * 保存账号记录，同名账号先移除，新记录放在最前
     */
    public static void saveRecord(Context context, AccountRecord record) {
        LinkedList<AccountRecord> list = loadAccounts(context);
        // Walks backwards so remove(i) never shifts an index still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            // Loaded names come from optString and are never null, so equals runs on a real
            // string.
            if (list.get(i).getAccount().equals(record.getAccount())) {
                list.remove(i);
            }
        }
        // Saving "a" over [b, a] yields [a, b].
        list.addFirst(record);
        writeAccounts(context, list);
    }

    public static void removeAccount(Context context, int position) {
        LinkedList<AccountRecord> list = loadAccounts(context);
        // An out-of-range position changes nothing and skips the write.
        if (position >= 0 && position < list.size()) {
            list.remove(position);
            writeAccounts(context, list);
        }
    }

    private static void writeAccounts(Context context, LinkedList<AccountRecord> list) {
        JSONArray array = new JSONArray();
        try {
            for (AccountRecord record : list) {
                JSONObject item = new JSONObject();
                item.put("account", record.getAccount());
                item.put("password", record.getPassword());
                item.put("type", record.getType());
                item.put("token", record.getToken());
                array.put(item);
            }
        } catch (JSONException e) {
            // Items added before the error are still written; later ones are lost.
            Logger.error("AccountPrefs", "saveRecord " + e);
        }
        prefs(context).edit().putString(KEY_ACCOUNTS, array.toString()).apply();
    }
}
