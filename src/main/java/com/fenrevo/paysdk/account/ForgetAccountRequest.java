/*
 * Posts a single email field to the URL from ApiUrls.getCheckAccountUrl and reports the result to
 * the user. setEmail fills the only field, checkRequiredParams requires the email key, and
 * buildParams adds it. A success shows a SEND_MAIL_OK toast. Error codes 7 or 2 reset the
 * countdown on the mail dialog of the current TransparencyActivity.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.ToastUtils;
import com.fenrevo.paysdk.dialog.UserMail2FindAccountDialog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ForgetAccountRequest extends BasePost {
    private static String LOG_TAG = "UserForgetAccountPost";

    private String email="";

    private static class ForgetAccountCallback extends BaseRequest {

		@Override
		protected boolean handleCustomError(Context context, int errCode, String errMsg) {
			if(errCode==-1){
				// Code -1 shows the localized CHANGED_PWD_FAILED string, looked up by name; any
				// other code shows the server text, and both branches return true.
				ToastUtils.showText(context,  context.getString(ResourceUtil.getIdentifier(
                        context, "string", "CHANGED_PWD_FAILED")));
				return true;
			}else{
				ToastUtils.showText(context,errMsg);
				return true;			
			}
		}

		@Override
		protected void onSuccess(Context context,JSONObject responseJson) {
            Logger.debug(LOG_TAG,"UserForgetAccountRequest:"+responseJson.toString());

			// Shown for any successful reply; the body is only logged, and its fields are not
			// checked.
			ToastUtils.showStringResource(context,"SEND_MAIL_OK");
		}

		@Override
        protected void onFailure(Context context, int errCode, String errMsg) {
            // Only codes 7 and 2 reset the countdown, and only when a TransparencyActivity and its
            // mail2FindAccountDialog both exist; other failures do nothing.
            if (errCode == 7 || errCode == 2) {
                //出错，复位计时器
                if (TransparencyActivity.currentInstance!=null) {
                    UserMail2FindAccountDialog mail2FindAccountDialog = TransparencyActivity.currentInstance.mail2FindAccountDialog;
                    if (mail2FindAccountDialog != null) {
                        mail2FindAccountDialog.resetCountdown();
                    }
                }
            }
        }
	}

    public ForgetAccountRequest(){
        super();
        requestHandler = new ForgetAccountCallback();
        url = ApiUrls.getCheckAccountUrl();
    }

	public ForgetAccountRequest setEmail(String email) {
		this.email = email;
		return this;
	}

	@Override
	protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> requiredParams) {
		requiredParams.add("email");
		return super.checkRequiredParams(params, requiredParams);
	}

    @Override
    protected Map<String, String> buildParams(Map<String, String> params) {
		params.put("email",this.email);
		return params;
    }
}
