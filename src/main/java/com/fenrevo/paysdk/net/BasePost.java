/*
 * Base for one API call: a subclass sets url and its own fields, then post builds the parameter
 * map, signs and encrypts it, and sends it through a shared BaseRequest. Common game and device
 * fields are added first, then buildParams adds call-specific ones, so a subclass can overwrite a
 * common key. The handler is handed this post so it can reach it again, and retryCount caps how
 * often one instance sends.
 */
package com.fenrevo.paysdk.net;

import lib.net.http.request.RequestParams;

import android.app.Activity;
import android.content.Context;

import com.fenrevo.open.HcplayUtils;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.model.GameInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public abstract class BasePost {
    private static String TAG = "BasePost";
    /**
     * Static, so one handler serves every post; nothing is sent while it is null.
     */
    protected static BaseRequest requestHandler;
    protected String url = "";
    /**
     * Counts sends by this instance; post stops sending once it reaches 5.
     */
    protected int retryCount = 0;
    /**
     * Sent as register_type only when above zero.
     */
    protected int registerType = 0;

    // 添加可选字段 account openid token
    protected String account = "";
    protected String openId = "";
    protected String token = "";

    private Map<String, String> addCommonParams(Context context, Map<String, String> params) {
        params.put("fgame_id", GameInfo.getInstance().getGameId());
        params.put("fgame_name", GameInfo.getInstance().getGameName());
        // Casts context to Activity, so post must be given an Activity.
        params.put("UID", HcplayUtils.getInstance((Activity) context).getDeviceNo());
        params.put("idfa", "");
        params.put("app_channel", GameInfo.getInstance().getAppChannel());
        params.put("platform", String.valueOf(1));

        // The optional fields account, openid and token are sent only when non-empty.
        if (!StringUtil.isEmpty(account)) {
            params.put("account", account);
        }

        if (!StringUtil.isEmpty(openId)) {
            params.put("openid", openId);
        }

        if (!StringUtil.isEmpty(token)) {
            params.put("token", token);
        }

        if (registerType > 0) {
            params.put("register_type", String.valueOf(registerType));

        }
        return params;
    }

    /**
     * Receives the map that already has the common fields and returns the map to send.
     */
    protected abstract Map<String, String> buildParams(Map<String, String> params);

    /**
     * Logs every missing key rather than stopping at the first, and returns false if any was
     * missing.
     */
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> keys) {
        boolean result = true;

        for (String key : keys) {
            if (!params.containsKey(key)) {
                com.fenrevo.paysdk.common2.Logger.warn(TAG, this.getClass().toString() + "没有传入必须参数:" + key);
                result = false;
            }
        }

        return result;
    }

    public void post(Context context) {
        Map<String, String> param = new HashMap<String, String>();
        param = addCommonParams(context, param);
        param = buildParams(param);
        ArrayList<String> keys = new ArrayList<String>();
        checkRequiredParams(param, keys);

        com.fenrevo.paysdk.common2.Logger.debug(TAG, "url:" + url);
        com.fenrevo.paysdk.common2.Logger.debug(TAG, "post data keys:\n" + param.keySet().toString());

        // 获取加密签名后的请求体
        String  signBody = PostParamUtil.buildSignedBody(param);
        RequestParams request = new RequestParams();
        try {
            StringEntity entity = new StringEntity(signBody);
            request.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            com.fenrevo.paysdk.common2.Logger.warn(TAG, "fun#post UnsupportedEncodingException:" + e);
        }

        if (null != signBody && requestHandler != null) {
            // Lets the handler reach this post through getPostRequest.
            requestHandler.setPostRequest(this);
            // With retryCount 4 the request is sent and the count becomes 5; the next call only
            // logs.
            if (retryCount < 5) {
                TransparencyActivity.showProgressDialog();
                retryCount += 1;
                requestHandler.sendRequest(context, url, request);
            } else {
                com.fenrevo.paysdk.common2.Logger.debug(TAG, this.getClass().toString() + "多次请求失败");
            }
        }

    }

}
