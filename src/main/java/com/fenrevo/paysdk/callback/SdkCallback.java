package com.fenrevo.paysdk.callback;

public interface SdkCallback {
    void onLoginSuccess(int type, String userId, String openId, String email, int result);

    void onFinish();

    void onStatusChanged(String pack, String userId, String data, boolean result);

    void onTokenInfo(String val1, String val2, String val3);

    void onPaySuccess(int type, String val1, String val2, String val3, String val4, String val5);

    void onExtraInfo(String pack, String uid, String openId, String token);

    void onFlagsChanged(boolean locked, boolean success);

    void onUserInfo(String userId, String openId);

    void onError(String msg);

    void onReset();

    void onRegisterSuccess(int result, String userId, String openId, String email, String msg);
}
