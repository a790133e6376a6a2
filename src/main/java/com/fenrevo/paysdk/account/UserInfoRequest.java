/*
 * Fetches the user's profile with the token, openid and account, then stores the returned email
 * and account id in the shared UserSession. The constructor places a UserInfoHandler in BasePost's
 * static handler field. LoginManager's posting flag is cleared on both success and failure.
 * LoginManager's onUserInfoLoaded is called only after both values parse.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.model.UserSession;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BasePost {


    private static String LOG_TAG = "UserInfoPost";


    public UserInfoRequest(){
        // the response handler is held in a static field of BasePost
        BasePost.requestHandler = new UserInfoHandler();
        url = ApiUrls.getCheckInfoUrl();
    }
    public UserInfoRequest setToken(String token){
        this.token = token;
        return this;
    }
    public UserInfoRequest setUserType(int userType){
        this.registerType = userType;
        return this;
    }
    public UserInfoRequest setOpenId(String openId){
        this.openId = openId;
        return this;
    }
    @Override
    protected Map<String,String> buildParams(Map<String,String> params){
        params.put("token",token);
        params.put("openid",openId);
        params.put("account",account);
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String,String> params, ArrayList<String> requiredParams){

        requiredParams.add("account");
        requiredParams.add("openid");
        requiredParams.add("token");
        requiredParams.add("register_type");
        return super.checkRequiredParams(params,requiredParams);
    }
    public UserInfoRequest setAccount(String account) {
        this.account = account;
        return this;
    }
    private static class UserInfoHandler extends BaseRequest{
        @Override
        protected void onSuccess(final Context context,JSONObject data){
            Logger.debug(LOG_TAG,"UserLoginReqest:"+data.toString());
            // Cleared before any parsing, so a malformed response still leaves LoginManager out of
            // the posting state.
            LoginManager.getInstance().setPosting(false);

            try{
                final LoginManager loginManager = LoginManager.getInstance();
                // A missing "info", "email" or "account_id" throws; if only "account_id" is
                // missing, the email has already been stored but onUserInfoLoaded is not called.
                JSONObject info = data.getJSONObject("info");
                String email = info.getString("email");
                UserSession.getInstance().session.setEmail(email);
                String accountId = info.getString("account_id");
                UserSession.getInstance().session.setAccountId(accountId);
                loginManager.onUserInfoLoaded();
            }catch(JSONException e){
                e.printStackTrace();
            }

        }
        @Override
        protected void onFailure(Context context,int errCode,String errMsg){
            LoginManager.getInstance().setPosting(false);
        }
        @Override
        protected boolean handleCustomError(Context context,int resultState,String errMsg){
            // Returns true for every state: -1 shows a fixed message, and any other state shows
            // errMsg.
            switch(resultState){
                case -1:
                    ToastUtils.showText(context,"获取用户信息失败");
                    return true;
                default:
                    ToastUtils.showText(context,errMsg);
                    return true;
            }
        }
    }

}
