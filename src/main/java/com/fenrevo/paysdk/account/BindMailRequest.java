/*
 * Builds and posts a request that binds an email address to an account, then reacts to the reply.
 * The caller chains the setters for email, ekey, account, open id and register type, then posts.
 * checkRequiredParams lists the five keys that must be present, and buildParams adds email and
 * ekey itself. When the server answers, BindMailCallback reads the state field: 1 passes the sent
 * email to LoginManager.onBindMailSuccess, and any other value shows the server's msg as a toast.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMailRequest extends BasePost {
    private static String LOG_TAG = "UserBindMailPost";

    private String ekey="";

    private String email="";

    /**
     * Static nested class, so it holds no reference to the request; onSuccess gets the request
     * back through getPostRequest() and casts it to read the email that was sent.
     */
    private static class BindMailCallback extends BaseRequest {
        
        @Override
        protected boolean handleCustomError(Context context, int errCode, String errMsg) {
            // Returns true for every code: -1 shows a fixed failure text, and anything else shows
            // the server's message.
            if(errCode==-1){
                ToastUtils.showText(context, "绑定失败");
                return true;
            }else{
                ToastUtils.showText(context,errMsg);
                return true;
            }
        }

        @Override
        protected void onSuccess(Context context,JSONObject responseJson) {
            Logger.debug(LOG_TAG,"UserLoginReqest:"+responseJson.toString());
            BindMailRequest bindMailRequest=(BindMailRequest)getPostRequest();
            try{
                int state = responseJson.getInt("state");
                LoginManager loginManager = LoginManager.getInstance();
                if(state==1) {
                    loginManager.onBindMailSuccess(bindMailRequest.email);
                }else {
                    String msg = responseJson.getString("msg");
                    ToastUtils.showText(context,msg);
                }
            } catch (JSONException e) {
                // A reply without an integer state, or without msg when state is not 1, ends here
                // with only a stack trace and no toast.
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(Context context, int errCode, String errMsg) {
        }
    }

    public BindMailRequest(){
        super();
        requestHandler = new BindMailCallback();
        url = ApiUrls.getRetrieveUrl();
    }

	public BindMailRequest setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public BindMailRequest setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

	public BindMailRequest setEkey(String ekey) {
		this.ekey = ekey;
		return this;
	}


	public BindMailRequest setEmail(String email) {
		this.email = email;
		return this;
	}

	public BindMailRequest setAccount(String account) {
		this.account = account;
		return this;
	}


	@Override
	protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> requiredParams) {
		requiredParams.add("email");
		requiredParams.add("ekey");
		requiredParams.add("account");
		requiredParams.add("openid");
		requiredParams.add("register_type");
		return super.checkRequiredParams(params, requiredParams);
	}

    @Override
    protected Map<String, String> buildParams(Map<String, String> params) {
		params.put("ekey",this.ekey);
		params.put("email",this.email);
		return params;
    }
}
