/*
 * Posts a request asking the server to mail a check code, then shows the outcome. Callers chain
 * setters for email, account, open id, register type and send type before posting.
 * checkRequiredParams demands four keys, and buildParams adds email and send_type as a string.
 * SendCodeCallback toasts a localized confirmation when state is 1 and the server's msg otherwise.
 * For failure codes 7 or 2 it resets the countdown on whichever of the change-password and
 * bind-mail dialogs of the current TransparencyActivity exist.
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
import com.fenrevo.paysdk.dialog.UserBindMailDialog;
import com.fenrevo.paysdk.dialog.UserChangePwdDialog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeRequest extends BasePost {
    private String email="";
    /**
     * Sent as its decimal string, so an unset value goes out as "0" rather than being missing.
     */
    private int sendType=0;

    private static class SendCodeCallback extends BaseRequest {
        
        @Override
        protected boolean handleCustomError(Context context, int errCode, String errMsg) {
            // Every code returns true; -1 shows a fixed failure text, and others show errMsg.
            if(errCode==-1){
                ToastUtils.showText(context, "发送失败");
                return true;
            }else{
                ToastUtils.showText(context,errMsg);
                return true;
            }
        }

        @Override
        protected void onSuccess(Context context,JSONObject responseJson) {
            Logger.debug("SendMaiCheckCodelPost","SendMaiCheckCodelRequest:"+responseJson.toString());
            try {

                int state = responseJson.getInt("state");
                // State 1 shows the SEND_MAIL_CHECKCODE_OK string resolved by name; any other
                // state shows the reply's msg. A missing state or msg throws JSONException, which
                // is only printed.
                if(state==1){
                	String msg = context.getResources().getString(ResourceUtil.
                            getIdentifier(context,"string","SEND_MAIL_CHECKCODE_OK"));
                    ToastUtils.showText(context,msg);
                }else{
                    String msg = responseJson.getString("msg");
                    ToastUtils.showText(context,msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		@Override
        protected void onFailure(Context context, int errCode, String errMsg) {
            // Both dialogs are checked independently, so if both are open, both countdowns reset;
            // with no current TransparencyActivity nothing happens.
            if (errCode == 7 || errCode == 2) {
                //出错，复位计时器
                if (TransparencyActivity.currentInstance!=null) {

                    UserChangePwdDialog userChangePwdDialog = TransparencyActivity.currentInstance.changePwdDialog;
                    if (userChangePwdDialog != null) {
                        userChangePwdDialog.resetCountdown();
                    }
                    UserBindMailDialog userBindMailDialog = TransparencyActivity.currentInstance.bindMailDialog;
                    if (userBindMailDialog != null) {
                        userBindMailDialog.resetCountdown();
                    }
                }
            }
        }
    }

    public SendCodeRequest(){
        super();
        requestHandler = new SendCodeCallback();
        url= ApiUrls.getSendCodeUrl();
    }

	public SendCodeRequest setOpenId(String openId) {
		this.openId = openId;
		return this;
	}
	public SendCodeRequest setRegisterType(int registerType) {
		this.registerType = registerType;
		return this;
	}
	public SendCodeRequest setAccount(String account){
		this.account = account;
		return this;
	}

	public SendCodeRequest setSendType(int sendType){
		this.sendType = sendType;
		return this;
	}

	public SendCodeRequest setEmail(String email){
		this.email = email;
		return this;
	}


	@Override
	protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> requiredParams) {
		// Four keys are required; only email and send_type are added by buildParams below.
		requiredParams.add("email");
		requiredParams.add("account");
        requiredParams.add("register_type");
        requiredParams.add("send_type");
		return super.checkRequiredParams(params, requiredParams);
	}

    @Override
    protected Map<String, String> buildParams(Map<String, String> params) {
        params.put("email",this.email);
        params.put("send_type",String.valueOf(this.sendType));
        return params;
    }
}
