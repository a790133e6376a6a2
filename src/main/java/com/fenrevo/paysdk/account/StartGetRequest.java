/*
 * Sends a signed GET to the facility URL carrying the game id, device number, app channel and
 * platform. post does all the work itself instead of using a response handler. It builds the four
 * parameters through buildParams, signs them with PostParamUtil.signParams, and URL-encodes each
 * into a fixed-order query string with the sign last. It then sends that string with HttpClient.
 * Any successful response turns GameInfo debug mode on, and failures are ignored.
 */
package com.fenrevo.paysdk.account;

import lib.net.http.HttpClient;
import lib.net.http.error.HttpError;
import lib.net.http.request.HttpResponse;
import lib.net.http.request.callback.RequestCallback;
import lib.net.http.request.client.HttpRequest;

import android.content.Context;

import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.open.HcplayUtils;
import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.model.GameInfo;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.PostParamUtil;
import com.fenrevo.paysdk.common2.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK启动时发送的请求
 */

public class StartGetRequest extends BasePost {
    private static String LOG_TAG = "SDKStartGet";


    public StartGetRequest(){
        super();
        // post is overridden below and supplies its own RequestCallback, so no handler is set.
        requestHandler=null;
        url=ApiUrls.getFacilityUrl();
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> postData) {
        postData.put("fgame_id", GameInfo.getInstance().getGameId());
        postData.put("UID", HcplayUtils.getInstance(HcplayApiFactory.getInstance().getContext()).getDeviceNo());
        postData.put("app_channel",GameInfo.getInstance().getAppChannel());
        // Platform is always sent as the string "1".
        postData.put("platform",String.valueOf(1));
        return postData;
    }

    /**
     * 直接发起GET请求，自动处理请求的参数和签名
     * @param context 上下文
     */
    @Override
    public void post(final Context context){
        Map<String, String> postParams = new HashMap<>();
        postParams=this.buildParams(postParams);
        Logger.debug(LOG_TAG,"url:"+url);
        Logger.debug(LOG_TAG,"post data:"+'\n'+postParams.toString());
        String signKey =  "SIGN_KEY_PLACEHOLDER";
        String sign = PostParamUtil.signParams(postParams,signKey);
        String query="";
        try {
            // Each value must be non-null, since URLEncoder.encode throws NullPointerException on
            // null, and the sign covers the unencoded values. Example: fgame_id "a b" goes out as
            // fgame_id=a+b.
            query = "?fgame_id=" + URLEncoder.encode(postParams.get("fgame_id"), "UTF-8")+
                    "&UID=" + URLEncoder.encode(postParams.get("UID"), "UTF-8")+
                    "&app_channel=" + URLEncoder.encode(postParams.get("app_channel"), "UTF-8")+
                    "&platform=" + URLEncoder.encode(postParams.get("platform"), "UTF-8")+
                    "&sign=" + URLEncoder.encode(sign, "UTF-8");

            HttpClient client = new HttpClient();
            Logger.debug(LOG_TAG,"SDKStartGet url:"+url+query);

            client.send(HttpRequest.HttpMethod.GET, url + query, new RequestCallback<String>() {
                @Override
                public void onSuccess(HttpResponse<String> response) {
                   
                    // The response body is not read; reaching onSuccess alone enables debug mode.
                    GameInfo.getInstance().setDebugMode(true);

                }

                @Override
                public void onFailure(HttpError error, String response){
                    
                }

            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


	@Override
	protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> requiredParams) {
		// Adds no keys of its own and only delegates.
		return super.checkRequiredParams(params, requiredParams);
	}
}
