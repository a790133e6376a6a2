/*
 * Binds a guest account to an official account with a new password. Callers chain the setters;
 * buildParams adds old_account and new_password, while checkRequiredParams also requires account,
 * openid and register_type. When the reply has state 1, UserBindCallback requests the SDK's
 * required permissions. Once they are granted, it stores the account as a normal user with the new
 * password in AccountStore and LoginManager. Errors only produce toasts.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.common2.AccountStore;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.PermissionHelper;
import com.fenrevo.paysdk.common2.ToastUtils;
import com.fenrevo.paysdk.entity.AccountInfo;
import com.fenrevo.paysdk.callback.PermissionCallback;
import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.common.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBindRequest extends BasePost {

    private static String USER_BIND_LOG_TAG = "YKUserBindPost";

    private String oldAccount;
    /**
     * Has no default, so it stays null unless setNewPassword is called.
     */
    private String newPassword;

    public UserBindRequest() {
        super.requestHandler = new UserBindCallback();
        super.url = ApiUrls.getPositiveOfficialUrl();
    }

    public UserBindRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    public UserBindRequest setRegisterType(int registerType) {
        // The argument is ignored; registerType is always set to MCH_USER_TYPE_USER.
        this.registerType = Constant.MCH_USER_TYPE_USER;
        return this;
    }

    public UserBindRequest setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> params) {

        // Only these two keys are put here; account, openid and register_type, which the check
        // below requires, are not added by this class.
        params.put("old_account", this.oldAccount);
        params.put("new_password", this.newPassword);
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> requiredParams) {

        requiredParams.add("account");
        requiredParams.add("old_account");
        requiredParams.add("openid");
        requiredParams.add("new_password");
        requiredParams.add("register_type");
        return super.checkRequiredParams(params, requiredParams);
    }

    public UserBindRequest setNewPassword(String newPassword) {

        this.newPassword = newPassword;
        return this;
    }

    public UserBindRequest setOldAccount(String oldAccount) {

        this.oldAccount = oldAccount;
        return this;
    }

    private static class UserBindCallback extends BaseRequest {

        @Override
        protected boolean handleCustomError(Context appCtx, int code, String msg) {
            LoginManager.getInstance();
            // Code -1 shows a fixed login-failed toast, and any other code shows the server
            // message; every code is reported as handled by returning true.
            if (code == -1) {
                ToastUtils.showText(appCtx, "登录失败");
                return true;
            }

            ToastUtils.showText(appCtx, msg);

            return true;
        }

        @Override
        protected void onSuccess(Context appCtx, JSONObject jobject) {

            Logger.debug(USER_BIND_LOG_TAG, "YKUserBindReqest:" + jobject.toString());
            try {
                UserBindRequest request = (UserBindRequest) getPostRequest();

                // The user type is fixed to MCH_USER_TYPE_USER rather than read from the request.
                final int userType = Constant.MCH_USER_TYPE_USER;
                final String account = request.account;
                final String openId = request.openId;

                final String newPassword = request.newPassword;

                // A missing state key throws JSONException, which is only printed; states other
                // than 1 change nothing locally.
                int state = jobject.getInt("state");
                final LoginManager loginManager = LoginManager.getInstance();
                if (state == 1) {

                    // On denial only a toast is shown, and no account data is saved.
                    PermissionHelper.with(appCtx)
                            .permissions(PermissionHelper.REQUIRED_PERMISSIONS)
                            .request(new PermissionCallback() {
                                @Override
                                public void onDenied(List<String> forbiddenPermissions, boolean allGranted) {

                                    ToastUtils.showText(appCtx, "限制后自动登录功能将受影响");

                                }

                                @Override
                                public void onGranted(List<String> successPermissions, boolean allGranted) {
                                    AccountInfo accountInfo = AccountStore.getInstance().loadYkAccount(appCtx);
                                    // AccountStore is rewritten when nothing is stored or the
                                    // stored openId equals this one; the userType test compares
                                    // two constants, so its result does not vary between calls.
                                    if(accountInfo == null || (accountInfo != null && (accountInfo.getOpenId().equals(openId) || userType == Constant.MCH_USER_TYPE_YK))) {
                                        if(accountInfo == null) {
                                            accountInfo = new AccountInfo();
                                        }
                                        accountInfo.setOpenId(openId);
                                        accountInfo.setUserType(userType);
                                        // request.newPassword and the captured newPassword hold
                                        // the same value, so both stores receive the same
                                        // password.
                                        accountInfo.setPass(request.newPassword);
                                        accountInfo.setAccount(account);
                                        AccountStore.getInstance().saveYkAccount(appCtx, accountInfo);
                                    }

                                    // Runs for every granted result, even when the AccountStore
                                    // branch was skipped.
                                    loginManager.saveYkAccount(userType, openId, account, newPassword, null);

                                }
                            });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(Context appCtx, final int code, String msg) {

        }
    }

}
