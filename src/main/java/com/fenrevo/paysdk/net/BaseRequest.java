/*
 * Sends a prepared POST and sorts the reply into success or failure. The reply is parsed as JSON:
 * state 1 goes to onSuccess, any other state or an unparsable body goes to handleError.
 * handleError lets the subclass claim the error, otherwise shows a toast, and always ends with
 * onFailure. Both outcomes close the progress dialog that BasePost opened.
 */
package com.fenrevo.paysdk.net;

import lib.net.http.HttpClient;
import lib.net.http.error.HttpError;
import lib.net.http.request.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.callback.RequestCallback;
import lib.net.http.request.client.HttpRequest;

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

    /**
     * The post that last sent through this handler, set by BasePost before each send.
     */
    protected BasePost getPostRequest() {
        return postRequest;
    }

    private BasePost postRequest;

    public void setPostRequest(BasePost postRequest) {
        this.postRequest = postRequest;
    }

    private void handleError(final Context context, int code, String msg) {
        TransparencyActivity.dismissProgressDialog();
        // When the subclass returns true no toast is shown and msg stays the server's text.
        if (!handleCustomError(context, code, msg)) {
            // -1 (bad reply) and -2 (network) get local string resources; a server state of -1 or
            // -2 gets the same replacement text.
            if (code == -1) {
                msg = context.getResources().getString(ResourceUtil.getResourceId(context, "string", "LOGIN_FAILED"));
            } else if (code == -2) {
                msg = context.getResources().getString(ResourceUtil.getResourceId(context, "string", "NET_ERROR"));
            }
            ToastUtils.showText(context, msg);
        }
        // Called on every error path, with the replaced msg when the toast path ran.
        onFailure(context, code, msg);
    }

    public void sendRequest(final Context context, final String url, RequestParams param) {

        new HttpClient().send(HttpRequest.HttpMethod.POST, url, param, new RequestCallback<String>() {
            @Override
            public void onFailure(HttpError httpException, String msg) {
                com.fenrevo.paysdk.common2.Logger.debug(TAG, "url:" + url + " error:" + msg);
                // Transport failures use code -2 and the exception's message.
                handleError(context, -2, httpException.getMessage());
            }

            @Override
            public void onSuccess(HttpResponse<String> response) {
                com.fenrevo.paysdk.common2.Logger.info(TAG, "url:" + url + ",onSuccess:" + response.result);
                TransparencyActivity.dismissProgressDialog();
                String body = response.result;
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing or non-integer state throws JSONException and ends up as code -1.
                    int status = json.getInt("state");

                    if (status == 1) {
                        BaseRequest.this.onSuccess(context, json);
                    } else {
                        // If a failed reply has no msg field, getString throws and the error
                        // becomes -1 instead of the server state.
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
