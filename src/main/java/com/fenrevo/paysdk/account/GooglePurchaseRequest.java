/*
 * Sends a Google Play purchase record (the purchase data, its signature and the SDK order id) to
 * the server and passes the outcome to PayManager. Callers chain the setters, each of which
 * returns this. BasePost then calls buildParams to fill the three keys and checkRequiredParams to
 * require them. The constructor wires in GooglePurchaseCallback and the Google pay URL. The
 * callback gets the request back with getPostRequest and posts its PayManager call to the UI
 * thread of the activity held by HcplayApiFactory.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.payment.PayManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class GooglePurchaseRequest extends BasePost {

    private static String PURCHASE_LOG_TAG = "PayPurhcaseGooglePost";

    public String purchaseData = "";
    public String dataSignature = "";
    /**
     * Not sent to the server; only the callback reads it, to tell PayManager which billing flow to
     * refresh.
     */
    public int payType = 0;
    public String orderId = "";

    public GooglePurchaseRequest() {
        // The handler is a static nested class, so it reaches this request's fields only through
        // getPostRequest.
        super.requestHandler = new GooglePurchaseCallback();
        super.url = ApiUrls.getGooglePayUrl();
    }

    public GooglePurchaseRequest setDataSignature(String dataSignature) {

        this.dataSignature = dataSignature;
        return this;
    }

    public GooglePurchaseRequest setPayType(int payType) {

        this.payType = payType;
        return this;
    }

    public GooglePurchaseRequest setOrderId(String orderId) {

        this.orderId = orderId;
        return this;
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> params) {

        params.put("purchase_data", this.purchaseData);
        params.put("data_signature", this.dataSignature);
        params.put("order_id", this.orderId);
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> requiredParams) {

        requiredParams.add("purchase_data");
        requiredParams.add("data_signature");
        requiredParams.add("order_id");

        return super.checkRequiredParams(params, requiredParams);
    }

    public GooglePurchaseRequest setPurchaseData(String purchaseData) {

        this.purchaseData = purchaseData;
        return this;
    }

    private static class GooglePurchaseCallback extends BaseRequest {

        @Override
        protected boolean handleCustomError(Context appCtx, int code, String msg) {

            // Returns false for every code, so no error is consumed here.
            return false;
        }

        @Override
        protected void onSuccess(Context appCtx, JSONObject jObject) {
            Logger.debug(PURCHASE_LOG_TAG, "PayPlaceOrderReqest success:" + jObject);

            // The cast holds because this handler is only created by the GooglePurchaseRequest
            // constructor.
            final GooglePurchaseRequest request = (GooglePurchaseRequest) getPostRequest();
            HcplayApiFactory.getInstance().getContext().runOnUiThread(new Runnable() {
                public void run() {
                    PayManager.getInstance().refreshGoogleBilling(request.payType);
                }
            });
        }

        @Override
        protected void onFailure(Context appCtx, final int code, final String msg) {

            final GooglePurchaseRequest request = (GooglePurchaseRequest) getPostRequest();
            HcplayApiFactory.getInstance().getContext().runOnUiThread(new Runnable() {
                public void run() {
                    if(code >= 0) {     //Non-negative codes refresh the Google billing state instead of reporting a failure.
                        PayManager.getInstance().refreshGoogleBilling(request.payType);
                    }else{
                        // Negative codes, for example -1, end the flow with notifyPayFailure
                        // carrying the server's code and message.
                        PayManager.getInstance().notifyPayFailure(code, msg);
                    }
                }
            });
        }
    }
}
