/*
 * Logs in with a session token, a third-party token or a password, then processes the response
 * through a LoginHandler installed in BasePost's static handler field. On state 1 the handler
 * fills a UserLoginInfo, may send an Adjust registration event, saves login info, then asks for
 * permissions before it updates the stored guest account and uploads the login. On failure it maps
 * error codes and the register type either to a plain result or to a new login flow. loginFlag is
 * read only when handling error code 6.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.open.HcplaySettings;
import com.fenrevo.open.UserLoginInfo;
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
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.common2.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginRequest extends BasePost {
    /**
     * Null unless set; buildParams leaves it out when empty.
     */
    private String thirdToken;
    private String password = "";
    private boolean loginFlag;

    private static String LOG_TAG = "UserLoginPost";


    public UserLoginRequest(){
        // the response handler is held in a static field of BasePost
        BasePost.requestHandler = new LoginHandler();
        url = ApiUrls.getLoginUrl();
    }
    public UserLoginRequest setToken(String token){
        this.token = token;
        return this;
    }
    public UserLoginRequest setUserType(int userType){
        this.registerType = userType;
        return this;
    }
    public UserLoginRequest setOpenId(String openId){
        this.openId = openId;
        return this;
    }
    @Override
    protected Map<String,String> buildParams(Map<String,String> params){
        if(!StringUtil.isEmpty(token)){
            params.put("token",token);
        }
        if(!StringUtil.isEmpty(thirdToken)){
            params.put("third_token",thirdToken);
        }

        if(!StringUtil.isEmpty(password)){
            params.put("password",password);
        }
        params.put("register_way", String.valueOf(Constant.MCH_REG_WAY_DEF));
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String,String> params, ArrayList<String> requiredParams){

        requiredParams.add("account");
        requiredParams.add("register_type");
        return super.checkRequiredParams(params,requiredParams);
    }

    public UserLoginRequest setPassword(String password){
        this.password = password;
        return this;
    }
    public UserLoginRequest setThirdToken(String thirdToken){
        this.thirdToken = thirdToken;
        return this;
    }
    public UserLoginRequest setAccount(String account) {
        this.account = account;
        return this;
    }
    public UserLoginRequest setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
        return this;
    }
    private static class LoginHandler extends BaseRequest{
        @Override
        protected void onSuccess(final Context context,JSONObject data){
            // Uses opt* reads so that logging cannot throw on a response missing these fields.
            Logger.debug(LOG_TAG,"UserLoginReqest:state="+data.optInt("state")+",openid="+data.optString("openid"));
            final UserLoginInfo userLoginInfo = new UserLoginInfo();
            try{
                final UserLoginRequest request = (UserLoginRequest)getPostRequest();
                final int registerType = request.registerType;
                final String account = request.account;
                // openid and token are read before state is checked, so a response without them
                // goes to the catch even when state is not 1.
                final String openId = data.getString("openid");
                final String token = data.getString("token");
                final String password = request.password;
                int state = data.getInt("state");
                final LoginManager loginManager = LoginManager.getInstance();
                // Only state 1 is handled here; for any other state this method reports nothing to
                // LoginManager.
                if(state == 1){
                    userLoginInfo.setErrCode(1);
                    userLoginInfo.setOpenId(openId);
                    userLoginInfo.setAccount(account);
                    userLoginInfo.setToken(token);
                    userLoginInfo.setRegisterType(registerType);

                    // report the registration event to Adjust
                    if(registerType > Constant.MCH_USER_TYPE_USER) {
                        try{
                            // A missing "flogin" is caught by the empty inner catch, so login goes
                            // on; the event is tracked only when flogin is 1.
                            int flag = data.getInt("flogin");
                            if(flag == 1)
                                Adjust.trackEvent(new AdjustEvent(HcplaySettings.getInstance().getAdjustEventRegUser(context)));
                        }catch(JSONException e) {

                        }
                    }
                    // Saved before the permission request, so this happens whether or not
                    // permissions are granted.
                    LoginModel.getInstance().saveLoginInfo(account,openId,password,token,registerType);
                    PermissionHelper.with(context).permissions(PermissionHelper.REQUIRED_PERMISSIONS).request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> successList, boolean allGranted) {
                            AccountInfo accountInfo = AccountStore.getInstance().loadYkAccount(context);
                            // Same save rule as the password reset, but the openId compared and
                            // stored here comes from the response.
                            if(accountInfo == null || accountInfo != null && (accountInfo.getOpenId().equals(openId) || registerType == Constant.MCH_USER_TYPE_YK)){
                                if(accountInfo == null){
                                    accountInfo = new AccountInfo();
                                }

                                accountInfo.setOpenId(openId);
                                accountInfo.setUserType(registerType);
                                accountInfo.setPass(request.password);
                                accountInfo.setAccount(account);
                                AccountStore.getInstance().saveYkAccount(context,accountInfo);
                            }
                            LoginModel.getInstance().uploadLoginInfo(openId,account,password,token,registerType);
                            // Both the granted and denied paths report the same userLoginInfo, so
                            // login completes either way; denial only skips the local save and the
                            // upload.
                            loginManager.onLoginResult(userLoginInfo);
                        }

                        @Override
                        public void onDenied(List<String> deniedList, boolean allGranted) {
                            ToastUtils.showStringResource(context,"tips_2_no_permission_for_login");
                            loginManager.onLoginResult(userLoginInfo);
                        }
                    });
                }
            }catch(JSONException e){
                e.printStackTrace();
            }

        }
        @Override
        protected void onFailure(Context context,int errCode,String errMsg){
            // Always reports errCode -1 to LoginManager, whatever errCode this method received.
            final UserLoginInfo userLoginInfo = new UserLoginInfo();
            userLoginInfo.setErrCode(-1);
            userLoginInfo.setErrMsg(errMsg);
            userLoginInfo.setOpenId("");
            userLoginInfo.setAccount("");
            userLoginInfo.setToken("");

            final LoginManager loginManager = LoginManager.getInstance();
            final UserLoginRequest request = (UserLoginRequest)getPostRequest();
            final int registerType = request.registerType;
            switch(errCode){
                case -1:
                    loginManager.onLoginResult(userLoginInfo);
                    break;
                case 6://token过(过期不存在)需要重新登录
                    // For a guest with loginFlag true, onGuestLogin runs once here and the guest
                    // branch below skips it, so a guest gets exactly one call. For other types
                    // with loginFlag true, it runs here and then their own login flow also starts.
                    // This case never calls onLoginResult.
                    if (request.loginFlag) {
                        loginManager.dialogCallback.onGuestLogin(false, false);
                    }

                    if(registerType == Constant.MCH_USER_TYPE_YK){
                        if (!request.loginFlag) {
                            loginManager.dialogCallback.onGuestLogin(false,false);
                        }

                    }else if(registerType == Constant.MCH_USER_TYPE_USER){
                        HcplayApiFactory.getInstance().startLogin(HcplayApiFactory.getInstance().getContext());

                    }else if(registerType == Constant.MCH_USER_TYPE_FB){
                        loginManager.startFacebookLogin();

                    }else if(registerType == Constant.MCH_USER_TYPE_GP){
                        loginManager.startGoogleLogin();
                    }
                    break;
                case 2:
                    // Guests are sent to the guest-login callback with its second argument true;
                    // other types get the failure result.
                    if(registerType == Constant.MCH_USER_TYPE_YK){
                        loginManager.dialogCallback.onGuestLogin(false,true);
                    }else{
                        loginManager.onLoginResult(userLoginInfo);
                    }
                    break;
                default:
                    loginManager.onLoginResult(userLoginInfo);
                    break;
            }
        }
        @Override
        protected boolean handleCustomError(Context context,int resultState,String errMsg){
            final int registerType = ((UserLoginRequest)getPostRequest()).registerType;
            switch(resultState){
                case -1:
                    ToastUtils.showStringResource(context,"LOGIN_FAILED");
                    return true;
                case 6:
                    ToastUtils.showStringResource(context,"AUTO_LOGIN_TOKEN_INVAILD");
                    break;
                case 2:
                    if(registerType != Constant.MCH_USER_TYPE_YK){
                        ToastUtils.showText(context,errMsg);
                    }
                    break;
                default:
                    ToastUtils.showText(context,errMsg);
            }
            return true;

        }
    }

}
