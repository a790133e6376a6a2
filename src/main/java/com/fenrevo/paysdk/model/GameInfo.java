/*
 * Holds the game's identity for the whole process in a lazily created singleton: game id, name,
 * app channel and the signing key. BasePost reads these into every request, and PostParamUtil
 * appends the sign key to the signature input. setDebugMode only forwards to the shared Logger.
 */
package com.fenrevo.paysdk.model;

import android.text.TextUtils;

import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.StringUtil;

public class GameInfo {
    private String gameId;

    private GameInfo() {
    }

    private static GameInfo instance = null;

    /**
     * Needs gameId, gameName and appChannel to be non-empty; signKey is not checked, so a valid
     * object may still sign with a null key.
     */
    public boolean isValid() {
        return !StringUtil.isEmpty(gameId) && !StringUtil.isEmpty(gameName) && !TextUtils.isEmpty(appChannel);
    }

    public static GameInfo getInstance() {
        if (instance == null) {
            instance = new GameInfo();
        }
        return instance;
    }


    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameId() {
        return gameId;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Appended after the concatenated parameter values when PostParamUtil computes the "sign"
     * field.
     */
    private String signKey;

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getSignKey() {
        return signKey;
    }

    private String gameName;
    private String appChannel;

    public void setDebugMode(boolean debug) {
        // Changes the global Logger flag; nothing is stored on this object.
        Logger.setDebugMode(debug);
    }

    @Override
    public String toString() {
        return "HcplayInfoBean{" +
                ", gameId='" + getGameId() + '\'' +
                ", gameName='" + getGameName() + '\'' +
                ", appChannel ='" + getAppChannel() + '\'' +
                ", signKey='" + getSignKey() + '\'' +
                '}';
    }

}
