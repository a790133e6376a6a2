package com.fenrevo.paysdk.net;

import a.a.a.e.b_2;
import a.a.a.e.c.c_2;
import a.a.a.e.d.a_2;

import android.content.Context;

import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.common2.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    private static String TAG = "BaseRequest";

    protected abstract void onSuccess(Context context, JSONObject json);

    protected abstract boolean handleCustomError(final Context context, int code, String msg);

    protected abstract void onFailure(Context context, int code, String msg);

    protected BasePost getPostRequest() {
        return postRequest;
    }

    private BasePost postRequest;

    public void setPostRequest(BasePost postRequest) {
        this.postRequest = postRequest;
    }

    private void handleError(final Context context, int code, String msg) {
        TransparencyActivity.dismissProgressDialog();
        if (!handleCustomError(context, code, msg)) {
            if (code == -1) {
                msg = context.getResources().getString(ResourceUtil.getResourceId(context, "string", "LOGIN_FAILED"));
            } else if (code == -2) {
                msg = context.getResources().getString(ResourceUtil.getResourceId(context, "string", "NET_ERROR"));
            }
            ToastUtils.showText(context, msg);
        }
        onFailure(context, code, msg);
    }

    public void sendRequest(final Context context, final String url, b_2 param) {

        new a.a.a.b_2().a(a_2.a_3.POST, url, param, new c_2<String>() {
            @Override
            public void OOOO(a.a.a.a.a_2 httpException, String msg) {
                com.fenrevo.paysdk.common2.Logger.debug(TAG, "url:" + url + " error:" + msg);
                handleError(context, -2, httpException.getMessage());
            }

            @Override
            public void OOOO(a.a.a.e.a_2<String> response) {
                com.fenrevo.paysdk.common2.Logger.info(TAG, "url:" + url + ",onSuccess:" + response.a);
                TransparencyActivity.dismissProgressDialog();
                String body = response.a;
                try {
                    JSONObject json = new JSONObject(body);
                    int status = json.getInt("state");

                    if (status == 1) {
                        onSuccess(context, json);
                    } else {
                        String msg = json.getString("msg");
                        handleError(context, status, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleError(context, -1, e.getMessage());
                }
            }
        });

    }

}
