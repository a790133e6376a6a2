/*
 * Keeps the current login session in a singleton and runs logout. The public session field holds
 * account, token, email and related data that other classes set directly. logout skips everything
 * when no token is present. From two named activities it first asks for confirmation in a dialog;
 * from others it clears at once. Clearing drops the stored login through LoginStore, resets the
 * session, then reports through the callback.
 */
package com.fenrevo.paysdk.model;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.fenrevo.open.UserLoginInfo;
import com.fenrevo.paysdk.bean.SessionInfo;
import com.fenrevo.paysdk.common2.LoginStore;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.dialog.DialogFactory;

public class UserSession {

    /**
     * Replaced with a fresh SessionInfo on logout, so callers should not keep a reference to an
     * old one.
     */
    public SessionInfo session;

    public UserSession() {
        session = new SessionInfo();
    }

    private static UserSession instance = null;

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public String getEmail() {
        if (session == null) return "";
        return session.getEmail();
    }

    public void logout(final Activity activity, final int requestCode, final int result, final UserLoginInfo.LogoutCallback logoutCallback) {
        // 如果未登录
        if (TextUtils.isEmpty(UserSession.getInstance().getToken())) {
            if (logoutCallback != null)
                logoutCallback.logoutResult(result, requestCode);
            return;
        }
        String activityName = activity.getClass().getSimpleName();
        // The activity's simple class name decides the path: these two ask for confirmation, any
        // other clears immediately.
        if (activityName.equals("MCFunctionPopActivity") || activityName.equals("MCChooseAccountActivity")) {

            DialogFactory.createExitDialog(activity, activity.getResources().getString(ResourceUtil.getResourceId(activity, "string", "tips")), activity.getResources().getString(ResourceUtil.getResourceId(activity, "string", "tips_2_exit")), activity,
                    activity.getResources().getString(ResourceUtil.getResourceId(activity, "string", "BTN_OK")),
                    activity.getResources().getString(ResourceUtil.getResourceId(activity, "string", "btn_cancel")),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs only when the dialog's OK button is clicked; the in-memory
                            // session resets even when logoutCallback is null, but the stored
                            // login is then kept.
                            session = new SessionInfo();

                            if (logoutCallback != null) {
                                try {
                                    // Order: clear stored login, clear session, pause 100 ms,
                                    // finish the activity, then report 1 rather than the caller's
                                    // result.
                                    LoginStore.getInstance().clearLogin(activity, true);
                                    UserSession.getInstance().clearSession();
                                    Thread.sleep(100);
                                    activity.finish();
                                    logoutCallback.logoutResult(1, requestCode);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            ).show();

        } else {
            // Same clearing as the dialog path, but the activity stays open and the caller's own
            // result is reported.
            session = new SessionInfo();

            if (logoutCallback != null) {
                try {
                    LoginStore.getInstance().clearLogin(activity, true);
                    UserSession.getInstance().clearSession();
                    Thread.sleep(100);
                    logoutCallback.logoutResult(result, requestCode);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setEmail(String email) {
        if (session == null) return;
        session.setEmail(email);
    }

    public String getAccount() {
        if (session == null) return "";
        return session.getAccount();
    }

    public void clearSession() {
        // No null check here, unlike the getters; it relies on session being non-null.
        session.clear();
    }

    public String getToken() {
        if (session == null) return "";
        return session.getToken();
    }
}
