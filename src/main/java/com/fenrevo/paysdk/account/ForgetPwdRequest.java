/*
 * Sends a password-reset request and applies the result on the device. The setters fill this
 * object's own fields and the inherited openId, registerType and account, and buildParams adds the
 * reset values to the outgoing map. The constructor installs a ForgetPwdHandler in a static field
 * of BasePost, so building another request replaces the handler, which reads this request back
 * through getPostRequest. On state 1, and once the required permissions are granted, the stored
 * guest account takes the new password, login info is uploaded and LoginManager is told the
 * password changed.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.model.LoginModel;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.entity.AccountInfo;
import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.callback.PermissionCallback;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.common2.AccountStore;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.PermissionHelper;
import com.fenrevo.paysdk.common2.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdRequest extends BasePost {
    /**
     * These three fields start as empty strings, so any value not set is sent as an empty string.
     */
    private String newPassword = "";
    private String email = "";
    private String verifyKey = "";




    /**
     * Static so that the nested static handler can log with it.
     */
    private static String LOG_TAG = "UserForgetPwdPost";


    public ForgetPwdRequest(){
        // the response handler is held in a static field of BasePost
        BasePost.requestHandler = new ForgetPwdHandler();
        url = ApiUrls.getResetUrl();
    }
    public ForgetPwdRequest setOpenId(String openId){
        this.openId = openId;
        return this;
    }
    public ForgetPwdRequest setUserType(int userType){
        this.registerType = userType;
        return this;
    }
    public ForgetPwdRequest setVerifyKey(String verifyKey){
        this.verifyKey = verifyKey;
        return this;
    }
    @Override
    protected Map<String,String> buildParams(Map<String,String> params){
        params.put("NewPassword",newPassword);
        params.put("ekey",verifyKey);
        params.put("email",email);
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String,String> params, ArrayList<String> requiredParams){

        requiredParams.add("email");
        requiredParams.add("account");
        requiredParams.add("openid");
        requiredParams.add("NewPassword");
        requiredParams.add("ekey");
        requiredParams.add("register_type");
        return super.checkRequiredParams(params,requiredParams);
    }
    public ForgetPwdRequest setEmail(String email){
        this.email = email;
        return this;
    }


    public ForgetPwdRequest setNewPassword(String password){
        this.newPassword = password;
        return this;
    }

    public ForgetPwdRequest setAccount(String account) {
        this.account = account;
        return this;
    }
    /**
     * Static nested class, so it has no outer instance and reaches the request only through
     * getPostRequest.
     */
    private static class ForgetPwdHandler extends BaseRequest{
        @Override
        protected void onSuccess(final Context context,JSONObject data){
            Logger.debug(LOG_TAG,"UserForgetPwdRequest:"+data.toString());

            try{
                // Assumes the pending request is a ForgetPwdRequest; any other BasePost subclass
                // would throw ClassCastException, which the catch below does not handle.
                final ForgetPwdRequest request = (ForgetPwdRequest)getPostRequest();
                // Copied into finals so the anonymous permission callback can capture them.
                final String account = request.account;
                final String newPassword = request.newPassword;
                final int registerType = request.registerType;
                // getInt throws JSONException when "state" is absent, which skips everything below
                // to the catch.
                int state = data.getInt("state");
                final LoginManager loginManager = LoginManager.getInstance();

                if(state == 1){
                    PermissionHelper.with(context).permissions(PermissionHelper.REQUIRED_PERMISSIONS).request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> successList, boolean allGranted) {
                            AccountInfo accountInfo = AccountStore.getInstance().loadYkAccount(context);
                            // Saves when nothing is stored, when the stored openId equals the
                            // request's, or when the request is a guest type. With stored openId
                            // "a", request openId "b" and a non-guest type, nothing is saved, but
                            // the upload below still runs.
                            if(accountInfo == null || accountInfo != null && (accountInfo.getOpenId().equals(request.openId) || registerType == Constant.MCH_USER_TYPE_YK)){
                                if(accountInfo == null){
                                    accountInfo = new AccountInfo();
                                }
                                // Unlike the login handler, this does not set the openId on the
                                // saved account.
                                accountInfo.setUserType(registerType);
                                accountInfo.setPass(request.newPassword);
                                accountInfo.setAccount(account);
                                AccountStore.getInstance().saveYkAccount(context,accountInfo);
                            }
                            // Uploads with a null openId and an empty token, because a reset
                            // response supplies neither.
                            LoginModel.getInstance().uploadLoginInfo(null,account,newPassword,"",registerType);
                            loginManager.onPasswordChanged();
                        }

                        @Override
                        public void onDenied(List<String> deniedList, boolean allGranted) {
                            // On denial the handler only shows a message; the account is not
                            // saved, nothing is uploaded and onPasswordChanged is not called.
                            ToastUtils.showText(context,"限制后自动登录功能将受影响");
                        }
                    });

                }else{
                    ToastUtils.showText(context,data.getString("msg"));
                }
            }catch(JSONException e){
                e.printStackTrace();
            }

        }
        @Override
        protected void onFailure(Context context,int errCode,String errMsg){

        }
        @Override
        protected boolean handleCustomError(Context context,int resultState,String errMsg){
            switch(resultState){
                case -1:
                    ToastUtils.showText(context,"修改密码失败");
                    return true;
                default:
                    ToastUtils.showText(context,errMsg);
                    return true;
            }
        }
    }

}
