/*
 * Binds a guest account to a third-party login by posting account, old_account, openid, the
 * third-party token and register_type. Callers chain the setters, and UserBind3rdCallback then
 * handles the reply. When the server's state is 1, it requests the SDK's required permissions.
 * Once they are granted, it rewrites the locally stored guest account and records it in
 * LoginManager. Errors only produce toasts from handleCustomError, and onFailure takes no action.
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

public class UserBind3rdRequest extends BasePost {

    private static String USER_BIND_3RD_LOG_TAG = "YKUserBind3rdPost";

    /**
     * Has no default, so it is null in the params unless setOldAccount is called.
     */
    private String oldAccount;
    /**
     * Sent under the key thrid_token; it defaults to empty, so an unset token is sent as an empty
     * string.
     */
    private String thirdToken = "";

    public UserBind3rdRequest() {
        super.requestHandler = new UserBind3rdCallback();
        super.url = ApiUrls.getPositivePartyUrl();
    }

    /**
     * token is inherited and is not put into the params by buildParams here.
     */
    public UserBind3rdRequest setToken(String token) {

        this.token = token;
        return this;
    }

    public UserBind3rdRequest setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    public UserBind3rdRequest setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> params) {

        params.put("account", this.account);
        params.put("old_account", this.oldAccount);
        params.put("openid", this.openId);
        params.put("thrid_token", this.thirdToken);
        params.put("register_type", String.valueOf(this.registerType));
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> requiredParams) {

        // old_account and the third-party token are sent but are not required.
        requiredParams.add("account");
        requiredParams.add("openid");
        requiredParams.add("register_type");
        return super.checkRequiredParams(params, requiredParams);
    }

    public UserBind3rdRequest setThirdToken(String thirdToken) {

        this.thirdToken = thirdToken;
        return this;
    }

    public UserBind3rdRequest setAccount(String account) {

        this.account = account;
        return this;
    }

    public UserBind3rdRequest setOldAccount(String oldAccount) {

        this.oldAccount = oldAccount;
        return this;
    }

    private static class UserBind3rdCallback extends BaseRequest {

        @Override
        protected boolean handleCustomError(Context appCtx, int code, String msg) {
            LoginManager.getInstance();
            // Code -1 shows a fixed login-failed toast, and any other code shows the server
            // message; true is returned for every code.
            if (code == -1) {
                ToastUtils.showText(appCtx, "登录失败");
                return true;
            }

            ToastUtils.showText(appCtx, msg);

            return true;
        }

        @Override
        protected void onSuccess(Context appCtx, JSONObject jobject) {

            Logger.debug(USER_BIND_3RD_LOG_TAG, "YKUserBind3rdReqest:" + jobject.toString());
            try {
                UserBind3rdRequest request = (UserBind3rdRequest) getPostRequest();

                final String account = request.account;
                final String openId = request.openId;
                final String token = request.token;
                final int registerType = request.registerType;

                // A missing state key throws JSONException, which is only printed; any state other
                // than 1 leaves local data unchanged.
                int state = jobject.getInt("state");
                final LoginManager loginManager = LoginManager.getInstance();
                if (state == 1) {

                    // Nothing is saved until the permission result arrives; on denial only a toast
                    // is shown, and neither AccountStore nor LoginManager is updated.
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
                                    // The stored account is overwritten when none exists, when its
                                    // openId matches this binding, or when the register type is
                                    // the guest type. Otherwise it is kept; for example, a
                                    // different openId with a non-guest type leaves it as it is.
                                    if(accountInfo == null || (accountInfo != null && (accountInfo.getOpenId().equals(openId) || registerType == Constant.MCH_USER_TYPE_YK))) {
                                        if(accountInfo == null) {
                                            accountInfo = new AccountInfo();
                                        }
                                        accountInfo.setOpenId(openId);
                                        accountInfo.setUserType(registerType);
                                        // The password is cleared, so the bound account is stored
                                        // without one.
                                        accountInfo.setPass("");
                                        accountInfo.setAccount(account);
                                        AccountStore.getInstance().saveYkAccount(appCtx, accountInfo);
                                    }

                                    // LoginManager is updated in every granted case, even when the
                                    // branch above skipped AccountStore.
                                    loginManager.saveYkAccount(registerType, openId, account, null, null);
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
