/*
 * Creates a server-side order for an in-game purchase and, once the server returns an order id,
 * starts the payment for the chosen channel. Callers chain setters for the price, product, game
 * order id, pay type, account data and an OrderInfo. buildParams sends these fields, and
 * checkRequiredParams adds the keys the server needs. On success PlaceOrderCallback stores the
 * returned order_id in the request's OrderInfo. It then opens a web view for PayPal, or calls
 * PayManager.toPay for Google Pay or MyCard from TransparencyActivity.currentInstance.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;
import android.content.Intent;

import com.fenrevo.open.OrderInfo;
import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.payment.PayManager;
import com.fenrevo.paysdk.payment.PaymentInfo;
import com.fenrevo.paysdk.activity.HCPayWebViewActivity;
import com.fenrevo.paysdk.activity.TransparencyActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceOrderRequest extends BasePost {

    private static String PLACE_ORDER_LOG_TAG = "PayPlaceOrderPost";

    public int price = 0;
    public String gameOrderId = "";
    public String extension = "";
    public String productId = "";
    public String productName = "";
    /**
     * Selects the branch in onSuccess and is sent as pay_type; for values other than the PayPal,
     * Google Pay and MyCard constants, only the order id is stored.
     */
    public int payType = 0;
    /**
     * Must be set before the request runs, because onSuccess calls setSdkOrderId on it without a
     * null check.
     */
    public OrderInfo orderInfo = null;

    public PlaceOrderRequest() {
        super.requestHandler = new PlaceOrderCallback();
        super.url = ApiUrls.getGenerateOrderUrl();
    }

    /**
     * account, registerType, openId and token are inherited fields, not declared in this class.
     */
    public PlaceOrderRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    public PlaceOrderRequest setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    public PlaceOrderRequest setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public PlaceOrderRequest setPayType(int payType) {
        this.payType = payType;
        return this;
    }

    public PlaceOrderRequest setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        return this;
    }

    public PlaceOrderRequest setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> params) {

        // price is sent as its decimal string, e.g. 600 becomes "600"; product_name is sent but is
        // not listed as required.
        params.put("price", String.valueOf(this.price));
        params.put("game_orderId", this.gameOrderId);
        params.put("extension", this.extension);
        params.put("pay_type", String.valueOf(this.payType));
        params.put("product_id", this.productId);
        params.put("account", this.account);
        params.put("product_name", this.productName);
        params.put("register_type", String.valueOf(this.registerType));
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> requiredParams) {

        // openid, token and UID are required here but are not put into the params by buildParams
        // in this class.
        requiredParams.add("account");
        requiredParams.add("openid");
        requiredParams.add("token");
        requiredParams.add("register_type");
        requiredParams.add("UID");
        requiredParams.add("price");
        requiredParams.add("game_orderId");
        requiredParams.add("extension");
        requiredParams.add("pay_type");
        requiredParams.add("product_id");
        return super.checkRequiredParams(params, requiredParams);
    }

    public PlaceOrderRequest setPrice(int price) {

        this.price = price;
        return this;
    }

    public PlaceOrderRequest setGameOrderId(String gameOrderId) {

        this.gameOrderId = gameOrderId;
        return this;
    }

    public PlaceOrderRequest setToken(String token) {

        this.token = token;
        return this;
    }

    public PlaceOrderRequest setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public PlaceOrderRequest setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    private static class PlaceOrderCallback extends BaseRequest {

        @Override
        protected boolean handleCustomError(Context appCtx, int code, String msg) {

            return false;
        }

        @Override
        protected void onSuccess(Context appCtx, JSONObject jObject) {

            Logger.debug(PLACE_ORDER_LOG_TAG, "PayPlaceOrderReqest success:" + jObject);
            PlaceOrderRequest request = (PlaceOrderRequest) getPostRequest();

            try {
                // getString throws if order_id is absent, which skips every branch and reports -2
                // through the catch block.
                String sdkOrderId = jObject.getString("order_id");
                request.orderInfo.setSdkOrderId(sdkOrderId);

                if(request.payType == Constant.PAY_TYPE_PAYPAL) {
                    Logger.info(PLACE_ORDER_LOG_TAG, "[支付流程]:服务端下单paypal支付成功");
                    String purl = jObject.getString("purl");
                    // If no TransparencyActivity is alive, the PayPal branch reports nothing
                    // further; unlike the other two branches, it has no -3 failure.
                    if(TransparencyActivity.currentInstance != null) {
                        Intent intent = new Intent(TransparencyActivity.currentInstance, HCPayWebViewActivity.class);
                        intent.putExtra("url", purl);
                        // The web view's result returns to TransparencyActivity under this request
                        // code.
                        TransparencyActivity.currentInstance.startActivityForResult(intent, 983043);
                    }
                }else if(request.payType == Constant.PAY_TYPE_GOOGLE_PAY) {

                    Logger.info(PLACE_ORDER_LOG_TAG, "[支付流程]:服务端下单google支付成功");
                    if(TransparencyActivity.currentInstance != null) {
                        // An empty PaymentInfo is passed here; only the MyCard branch fills one.
                        PayManager.getInstance().toPay(TransparencyActivity.currentInstance, request.payType, request.orderInfo, new PaymentInfo());
                    }else {
                        // -3 marks the case where no activity exists to host the payment.
                        PayManager.getInstance().notifyPayFailure(-3, "SDK异常");
                    }
                }else if(request.payType == Constant.PAY_TYPE_MYCARD) {

                    Logger.info(PLACE_ORDER_LOG_TAG, "[支付流程]:服务端下单mycard支付成功");
                    PaymentInfo paymentInfo = new PaymentInfo();
                    // Forwards the server's auth_code; if that key is missing, the catch block
                    // reports -2.
                    paymentInfo.setPaymentInfo(jObject.getString("auth_code"));
                    if(TransparencyActivity.currentInstance != null) {
                        PayManager.getInstance().toPay(TransparencyActivity.currentInstance, request.payType, request.orderInfo, paymentInfo);
                    }else {
                        PayManager.getInstance().notifyPayFailure(-3, "SDK异常");
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
                PayManager.getInstance().notifyPayFailure(-2, "数据异常");
            }
        }

        @Override
        protected void onFailure(Context appCtx, int code, String msg) {

            // Failures reported through BaseRequest are forwarded with their code and message
            // unchanged.
            PayManager.getInstance().notifyPayFailure(code, msg);
        }
    }
}
