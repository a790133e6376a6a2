/*
 * Registers a new account, either a normal user or a guest, and completes the login with the
 * server's openid and token. buildParams sends account as both account and nickname, plus the
 * password and register type, a fixed sex, empty email and phone, and the default register way. On
 * success the callback saves the login through LoginModel, then asks for the SDK's required
 * permissions. If they are granted, normal users are uploaded through LoginModel and other types
 * are stored locally as guest accounts; in both outcomes, LoginManager.onLoginResult receives the
 * same UserLoginInfo. A failure with code 2 for a guest retries registration with a random
 * account.
 */
package com.fenrevo.paysdk.account;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.fenrevo.open.HcplaySettings;
import com.fenrevo.open.UserLoginInfo;
import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.model.LoginModel;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.common2.AccountStore;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.PermissionHelper;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.common2.ToastUtils;
import com.fenrevo.paysdk.entity.AccountInfo;
import com.fenrevo.paysdk.callback.PermissionCallback;
import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterRequest extends BasePost {

    private static String USER_REGISTER_LOG_TAG = "UserRegisterPost";

    public UserRegisterRequest() {
        super.requestHandler = new UserRegisterCallback();
        super.url = ApiUrls.getRegisterUrl();
    }

    /**
     * Kept on the request so the callback can reuse it for LoginModel and for the local guest
     * record.
     */
    private String password = "";

    public UserRegisterRequest setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    public UserRegisterRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> params) {

        params.put("account", this.account);
        params.put("nickname", this.account);
        params.put("password", this.password);
        params.put("sex", String.valueOf(Constant.MCH_SEX_MALE));
        params.put("email", "");
        params.put("phone", "");
        params.put("register_type", String.valueOf(this.registerType));
        params.put("register_way", String.valueOf(Constant.MCH_REG_WAY_DEF));
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> requiredParams) {

        requiredParams.add("account");
        requiredParams.add("password");
        requiredParams.add("register_type");
        return super.checkRequiredParams(params, requiredParams);
    }

    public UserRegisterRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    private static class UserRegisterCallback extends BaseRequest {

        @Override
        protected boolean handleCustomError(Context appCtx, int code, String msg) {

            if (code == -1) {//两次输入的密码不一致

                Activity transAty = TransparencyActivity.currentInstance;
                // TransparencyActivity.currentInstance must be non-null here; the message text is
                // looked up by resource name.
                ToastUtils.showText(appCtx, transAty.getString(ResourceUtil.getResourceId(transAty, "string", "reg_pwd_check_no_same")));
                return true;

            }
            // Other codes are left unhandled here.
            return false;
        }

        @Override
        protected void onSuccess(Context appCtx, JSONObject jObject) {

            Logger.debug(USER_REGISTER_LOG_TAG, "UserRegisterReqest success");

            // Declared outside the try block so the permission callbacks can capture it; errCode 1
            // is set below once both server fields have been read.
            UserLoginInfo userLoginInfo = new UserLoginInfo();
            try {
                UserRegisterRequest request = (UserRegisterRequest) getPostRequest();

                final int registerType = request.registerType;
                final String account = request.account;
                final String password = request.password;
                // If openid or token is absent, getString throws before anything is saved, so no
                // login result is reported and no Adjust event is sent.
                final String openId = jObject.getString("openid");
                final String token = jObject.getString("token");

                userLoginInfo.setErrCode(1);
                userLoginInfo.setRegisterType(registerType);
                userLoginInfo.setOpenId(openId);
                userLoginInfo.setAccount(account);
                userLoginInfo.setToken(token);

                //Save the login info
                LoginModel.getInstance().saveLoginInfo(account, openId, password, token, registerType);

                // The LoginModel save above happens before the permission result, so it is kept
                // even when permissions are denied.
                final LoginManager loginManager = LoginManager.getInstance();
                PermissionHelper.with(appCtx)
                        .permissions(PermissionHelper.REQUIRED_PERMISSIONS)
                        .request(new PermissionCallback() {
                            @Override
                            public void onDenied(List<String> forbiddenPermissions, boolean allGranted) {
                                Activity transAty = TransparencyActivity.currentInstance;
                                String msg = transAty.getString(ResourceUtil.getResourceId(transAty, "string", "tips_2_no_permission_for_login"));
                                ToastUtils.showText(appCtx, msg);
                                // A denial still reports a successful login; only the local
                                // follow-up below is skipped.
                                loginManager.onLoginResult(userLoginInfo);
                            }

                            @Override
                            public void onGranted(List<String> successPermissions, boolean allGranted) {

                                // Only MCH_USER_TYPE_USER goes to uploadLoginInfo; any other type,
                                // such as the guest type, is stored in AccountStore together with
                                // its password.
                                if (registerType == Constant.MCH_USER_TYPE_USER) {

                                    LoginModel.getInstance().uploadLoginInfo(openId, account, password, token, registerType);

                                } else {
                                    //Game Visitor Registration
                                    AccountInfo accountInfo = new AccountInfo();
                                    accountInfo.setOpenId(openId);
                                    accountInfo.setUserType(registerType);
                                    accountInfo.setPass(request.password);
                                    accountInfo.setAccount(account);

                                    AccountStore.getInstance().saveYkAccount(appCtx, accountInfo);
                                }
                                loginManager.onLoginResult(userLoginInfo);

                            }
                        });

                //Report the registration to Adjust
                AdjustEvent adEvent = new AdjustEvent(HcplaySettings.getInstance().getAdjustEventRegUser(appCtx));
                // The event token comes from HcplaySettings; tracking runs once the permission
                // request call returns, whatever its outcome.
                Adjust.trackEvent(adEvent);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        @Override
        protected void onFailure(Context appCtx, int code, String msg) {

            UserRegisterRequest request = (UserRegisterRequest) getPostRequest();
            if (code == -1) {//两次输入的密码不一致

                Activity transAty = TransparencyActivity.currentInstance;
                // Shows the same toast as handleCustomError does for code -1.
                ToastUtils.showText(appCtx, transAty.getString(ResourceUtil.getResourceId(transAty, "string", "reg_pwd_check_no_same")));

            } else if (code == 2 && request.registerType == Constant.MCH_USER_TYPE_YK) {//注册账号名称重复

                Logger.info(USER_REGISTER_LOG_TAG, "游客账号注册重复, 再一次尝试");
                // Code 2 for a guest restarts registration with a new random account and a random
                // password; no retry count is kept, so each further code 2 triggers another
                // attempt.
                LoginManager.getInstance().startUserReg(TransparencyActivity.currentInstance, StringUtil.randomAccount(), StringUtil.randomAccount(), Constant.MCH_USER_TYPE_YK);
            }
        }
    }

}
