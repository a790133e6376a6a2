/*
 * Stores login accounts as a JSON array in account.txt and a single guest account as a JSON object
 * in ykaccount.txt, both through FileStorage with the legacy-folder and MD5 options off. Each read
 * parses the whole file again. A missing, empty or unparsable file yields null, not an empty list,
 * so callers must check for null. saveAccount loads every stored account, updates the entries that
 * match both game id and account name or appends a new one, then rewrites the whole file.
 * getLatestAccount picks the last entry after sorting, first among the given game's accounts and
 * otherwise among all of them.
 */
package com.fenrevo.paysdk.common2;

import android.content.Context;

import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.open.HcplaySettings;
import com.fenrevo.paysdk.entity.AccountInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {

    private String accountFileName = "account.txt";
    private String ykAccountFileName = "ykaccount.txt";

    private String logTag = "FileAccountUtils";

    /**
     * Fills the human-readable timeString field that is written next to the raw millisecond time;
     * the loaders never read that field back.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    private static AccountStore instance = null;

    public static AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }

    /**
     * Falls back to all stored accounts when the game has none, so the result can belong to
     * another game. "Latest" means the last element after Collections.sort, which uses
     * AccountInfo's own compareTo ordering.
     */
    public AccountInfo getLatestAccount(Context c, String gameId){
        ArrayList<AccountInfo> accountInfoList = loadAccountsByGame(c, gameId);
        if (accountInfoList != null && accountInfoList.size() != 0){
            Collections.sort(accountInfoList);
            return accountInfoList.get(accountInfoList.size() - 1);
        }else {
            ArrayList<AccountInfo> allAccounts = loadAllAccounts(c);
            if (allAccounts != null && allAccounts.size() != 0){
                Collections.sort(allAccounts);
                return allAccounts.get(allAccounts.size() - 1);
            }else {
                Logger.error(logTag, "fun#getAccountData  数据不存在");
                return null;
            }
        }
    }

    /**
     * When the file is empty or holds no account for this game, the account is appended through
     * addAccount. Otherwise each entry with the same game id and account name is updated in place.
     * An empty incoming password keeps the stored one, while user type, openid, time and token are
     * always overwritten.
     */
    public void saveAccount(Context c, AccountInfo account){

        String gameId = account.getGameId();

        ArrayList<AccountInfo> accountList = loadAllAccounts(c);
        ArrayList<AccountInfo> accountGameList = filterByGameId(accountList,gameId);

        if (accountGameList == null || accountGameList.size() == 0){
            addAccount(c, account, accountList);
        }else {
            boolean isContain = false;
            // Scans accountList rather than the filtered list because accountList is the one
            // written back below. Every matching entry is updated, not just the first.
            for (int i = 0; i < accountList.size(); i++){
                AccountInfo data = accountList.get(i);
                if (data.getGameId().equals(account.getGameId()) && data.getAccount().equals(account.getAccount())){
                    isContain = true;
                    String pass = account.getPass();
                    if (!StringUtil.isEmpty(pass)){
                        //如果密码不为空，则存入密码
                        data.setPass(pass);
                    }
                    data.setUserType(account.getUserType());
                    data.setOpenId(account.getOpenId());
                    data.setTime(account.getTime());
                    data.setToken(account.getToken());
                }
            }
            if (!isContain){
                accountList.add(account);
            }
            writeAccounts(c, accountList);
        }
    }

    /**
     * 根据账号找到上次保存的信息
     */
    public AccountInfo findAccount(Context c, String account){
        // Matches on account name only, across all games, and returns the first hit in file order.
        // Returns null when the file is missing, unparsable or has no match.
        ArrayList<AccountInfo> accountInfoList = loadAllAccounts(c);
        if (accountInfoList != null){
            for (int i = 0; i < accountInfoList.size(); i++){
                AccountInfo item = accountInfoList.get(i);
                if (item.getAccount().equals(account)){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 保存游客登录信息
     */
    public void saveYkAccount(Context c, AccountInfo account){
        writeYkAccount(c, account);
    }


    /**
     * The guest file holds no game id, token or time. The game id is filled from the current
     * settings through HcplayApiFactory's context, not through c. A missing usertype makes getInt
     * throw JSONException, which is caught and yields null.
     */
    public AccountInfo loadYkAccount(Context c){

        String data = readYkAccountFile(c);
        if (data == null || data.length() == 0) {
            return null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(data);
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setGameId(HcplaySettings.getInstance().getGameID(HcplayApiFactory.getInstance().getContext()));
                accountInfo.setPass(jsonObject.optString("pass", ""));
                accountInfo.setOpenId(jsonObject.optString("openid", ""));
                accountInfo.setAccount(jsonObject.optString("account", ""));
                accountInfo.setUserType(jsonObject.getInt("usertype"));
                return accountInfo;
            } catch (JSONException ex) {
                ex.printStackTrace();
                Logger.error(logTag, "fun#getData " + ex.toString());
                return null;
            }
        }
    }

    /**
     * Each entry needs an integer usertype; a single bad entry makes getInt throw, and the whole
     * load returns null. A missing gameid becomes "-1" and a missing time becomes -1.
     */
    private ArrayList<AccountInfo> loadAllAccounts(Context c){
        //读取游戏所有帐号信息
        String data = readAccountFile(c);
        Logger.info(logTag, "fun#getAllData length " + (data == null ? 0 : data.length()));
        if (data == null || data.length() == 0) {
            return null;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(data);
                ArrayList<AccountInfo> accountInfos = new ArrayList<AccountInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    AccountInfo info = new AccountInfo();
                    info.setGameId(item.optString("gameid","-1"));
                    info.setPass(item.optString("pass",""));
                    info.setToken(item.optString("token", ""));
                    info.setOpenId(item.optString("openid",""));
                    info.setAccount(item.optString("account",""));
                    info.setUserType(item.getInt("usertype"));
                    info.setTime(item.optLong("time",-1));

                    accountInfos.add(info);
                }
                return accountInfos;
            } catch (JSONException ex) {
                ex.printStackTrace();
                Logger.error(logTag, "fun#getAllData " + ex.toString());
                return null;
            }
        }
    }

    /**
     * Returns null for a null or empty list, but an empty list when entries exist and none match.
     * saveAccount treats both results as "no account for this game".
     */
    private ArrayList<AccountInfo> filterByGameId(ArrayList<AccountInfo> accountInfoList, String gameId) {
        //筛选指定游戏的帐号信息
        if (accountInfoList == null || accountInfoList.size() == 0){
            return null;
        }else {
            ArrayList<AccountInfo> gameAccounts = new ArrayList<>();
            for (int i = 0; i < accountInfoList.size(); i++){
                AccountInfo item = accountInfoList.get(i);
                if (item.getGameId().equals(gameId)){
                    gameAccounts.add(item);
                }
            }
            return gameAccounts;
        }
    }

    /**
     * Parses entries the same way as loadAllAccounts but keeps only those whose gameid equals
     * gameId. An entry without gameid is compared as "-1".
     */
    private ArrayList<AccountInfo> loadAccountsByGame(Context c, String gameId){
        String data = readAccountFile(c);
        if (data == null || data.length() == 0) {
            return null;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(data);
                ArrayList<AccountInfo> accountInfos = new ArrayList<AccountInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    if (item.optString("gameid","-1").equals(gameId)){
                        AccountInfo info = new AccountInfo();
                        info.setGameId(item.optString("gameid","-1"));
                        info.setPass(item.optString("pass",""));
                        info.setToken(item.optString("token", ""));
                        info.setOpenId(item.optString("openid",""));
                        info.setAccount(item.optString("account",""));
                        info.setUserType(item.getInt("usertype"));
                        info.setTime(item.optLong("time",-1));

                        accountInfos.add(info);
                    }
                }
                return accountInfos;
            } catch (JSONException ex) {
                ex.printStackTrace();
                Logger.error(logTag, "fun#getData " + ex.toString());
                return null;
            }
        }
    }


    /**
     * Serialises every field plus timeString and replaces the file's whole content. A
     * JSONException skips the write entirely, leaving the previous file as it was. A failed write
     * is only logged; callers get no result.
     */
    private void writeAccounts(Context c, ArrayList<AccountInfo> list) {
        //写入json文件
        String content = null;
        try {
            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < list.size(); i++){
                JSONObject jsonObject = new JSONObject();
                AccountInfo writeData = list.get(i);
                jsonObject.put("gameid", writeData.getGameId());
                jsonObject.put("account", writeData.getAccount());
                jsonObject.put("usertype", writeData.getUserType());
                jsonObject.put("openid", writeData.getOpenId());
                jsonObject.put("pass", writeData.getPass());
                jsonObject.put("token", writeData.getToken());
                jsonObject.put("time",writeData.getTime());
                // format(Object) accepts the boxed long as epoch milliseconds, so the stored -1 of
                // an entry with no time formats to one millisecond before the epoch.
                jsonObject.put("timeString",dateFormat.format(writeData.getTime()));

                jsonArray.put(jsonObject);
            }

            content = jsonArray.toString();

            if (writeFile(c, accountFileName, content)) {
                Logger.info(logTag, "账号写入文件成功");
            } else {
                Logger.error(logTag, "账号写入文件失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(logTag, "fun#SaveAccountData  JSONException：" + e.toString());
        }
    }

    private void writeYkAccount(Context c, AccountInfo writeData) {
        //写入json文件
        String content = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", writeData.getAccount());
            jsonObject.put("usertype", writeData.getUserType());
            jsonObject.put("openid", writeData.getOpenId());

            // An empty password is replaced by the "ykpwd" value from AccountPrefs, so the guest
            // file keeps a password even when the caller passes none.
            jsonObject.put("pass", !StringUtil.isEmpty(writeData.getPass()) ? writeData.getPass() : AccountPrefs.getString("ykpwd", c));

            content = jsonObject.toString();

            if (writeFile(c, ykAccountFileName, content)) {
                Logger.info(logTag, "游客账号写入文件成功");
            } else {
                Logger.error(logTag, "游客账号写入文件失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(logTag, "fun#SaveYKAccountData  JSONException：" + e.toString());
        }
    }

    /**
     * A null list (no file yet) is replaced by a new one. A null account still causes the existing
     * list to be rewritten.
     */
    private void addAccount(Context c,AccountInfo addInfo, ArrayList<AccountInfo> accountInfoList) {

        if (accountInfoList == null){
            accountInfoList = new ArrayList<>();
        }
        if (addInfo != null){
            accountInfoList.add(addInfo);
        }
        writeAccounts(c, accountInfoList);
    }

    /**
     * Public wrapper that writes to the SDK's storage location with the legacy folder and checksum
     * both off.
     */
    public boolean writeFile(Context c, String filename, String content){
        return FileStorage.writeFile(c, filename, content, false ,false);
    }

    private String readAccountFile(Context c){
        return FileStorage.readFile(c, accountFileName, false, false);
    }

    private String readYkAccountFile(Context c){
        return FileStorage.readFile(c, ykAccountFileName, false, false);
    }

    /**
     * Removes only the guest file; account.txt is left in place.
     */
    public void clearYkAccount(Context c) {
        FileStorage.deleteFile(c, ykAccountFileName, false);
    }
}
