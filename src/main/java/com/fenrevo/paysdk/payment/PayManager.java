/*
 * Drives the payment flow for Google Pay, PayPal and MyCard through one lazily created shared
 * instance. initProductList fills a per-product price table from a JSON array and asks the pay
 * helper about pending Google purchases. placeOrder reads that table, builds a PlaceOrderRequest
 * and posts it, and toPay launches the Google pay helper or the MyCard SDK. For MyCard, toPay
 * stores the auth code that onPaymentResult later sends to the check URL. Outcomes go to the
 * registered PayCallback through notifyPaySuccess or notifyPayFailure, which also close the
 * current TransparencyActivity.
 */
package com.fenrevo.paysdk.payment;

import lib.net.http.HttpClient;
import lib.net.http.request.client.HttpRequest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.open.HcplaySettings;
import com.fenrevo.open.OrderInfo;
import com.fenrevo.paysdk.SdkCore;
import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.model.UserSession;
import com.fenrevo.paysdk.account.PlaceOrderRequest;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;

import app.payment.PaySdkLauncher;
import app.payment.update.PaySdkConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付流程控制
 */

public class PayManager {
    public static String LOG_TAG = "HcplayPay";
    
    @SuppressLint("StaticFieldLeak")
    private static PayManager instance;
    /**
     * Created on the first call and reused afterwards; onPaymentResult also reaches it through the
     * static field directly.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    //记录mycard支付的auth_code
    public String myCardAuthCode = null;

    /**
     * 支付渠道对应到商品的价格
     */
    private Map<String, Map<Integer,Integer>> productPrices = new HashMap<String, Map<Integer, Integer>>();

    //支付的回调句柄
    private OrderInfo.PayCallback payCallback = null;

    /**
     * Looks up the price in two steps, product then pay type, and returns 0 with a warning when
     * either is missing. Example: if initProductList gave gem1 only {googlepay: 30},
     * getPriceForProduct("gem1", PAY_TYPE_PAYPAL) returns 0, and an unknown product id also
     * returns 0.
     */
    public int getPriceForProduct(String productId,int payType){
        if(!productPrices.containsKey(productId)){
            
            Logger.warn(LOG_TAG,"getPriceForProduct productID is no price:"+productId);
            return 0;
        }
        Map<Integer,Integer> prices = productPrices.get(productId);
        if(prices.containsKey(payType)){
            return prices.get(payType);
        }
        else {
            Logger.warn(LOG_TAG,"getPriceForProduct productID:"+productId+",payType:"+payType+" is not pirce");
            return 0;
        }
    }
    //重新初始化谷歌支付
    public void refreshGoogleBilling(int payType) {
        // Only the Google Pay type triggers consumePurchase on the pay helper; other types do
        // nothing.
        if (payType == Constant.PAY_TYPE_GOOGLE_PAY) {
            SdkCore.getInstance().getPayHelper().consumePurchase();
        }
    }

    public void onActivityStarted(Activity activity) {
    }


    //显示透明的界面，进行支付指示
    public void openPayActivity(Activity activity, OrderInfo orderInfo) {
        // A new TransparencyActivity is started only when none is current; otherwise the call does
        // nothing and the order info is not passed on.
        if(TransparencyActivity.currentInstance==null){
            Intent intent = new Intent(activity,TransparencyActivity.class);
            Bundle extras = new Bundle();
            intent.putExtra("start", Constant.MCH_OPEN_PAY);
            orderInfo.fillBundle(extras);
            intent.putExtras(extras);
            activity.startActivity(intent);
        }
    }

    /**
     * 设置支付的回调方法
     * @param payCallback 接收支付回调结果的类
     */
    public void setPayCallback(OrderInfo.PayCallback payCallback) {
        // Replaces any earlier callback; with null, the notify methods only close the activity.
        this.payCallback = payCallback;
    }


    /**
     * 支付方式列表初始化
     * @param responseJson 商品价格列表的json
     */
    public void initProductList(String responseJson){
        JSONArray products=null;
        //把productPrices初始化
        try{
            // The table is cleared before parsing, so if parsing fails partway, only the products
            // read before the error remain.
            productPrices.clear();
            products=new JSONArray(responseJson);
            int payType;
            int price;
            ArrayList<String> googleItems = new ArrayList<String>();
            // Expects an array of objects, each with productId and a prices object keyed by pay
            // type name. Example: [{"productId":"gem1","prices":{"googlepay":30,"x":5}}] stores
            // gem1 -> {GOOGLE_PAY: 30}, logs x as unknown, and puts gem1 in googleItems.
            for(int i=0;i<products.length();i++){
                JSONObject product=products.getJSONObject(i);
                String productId=product.getString("productId");
                Map<Integer,Integer> prices = new HashMap<Integer, Integer>();
                JSONObject priceMap = product.getJSONObject("prices");
                boolean googlePriceFound = false; //记录是否碰到gpay类型
                Iterator<String> keys=priceMap.keys();
                while (keys.hasNext()){
                    String nameKey = keys.next();
                    payType = payTypeFromName(nameKey);
                    if(payType!=0) {
                        // getInt throws JSONException for a value it cannot read as an int, which
                        // abandons the rest of the array.
                        price = priceMap.getInt(nameKey);//从json获取价格
                        prices.put(payType, price);//加入数据
                        if (payType == Constant.PAY_TYPE_GOOGLE_PAY) { //如果收到的price包涵google pay字段，放入查询billing的列表中
                            googlePriceFound = true;
                        }
                    }else {
                        Logger.warn(LOG_TAG,"initProductList 处理 productId:"+productId+",收到的prices 类型:"+nameKey+"无法辨认");
                    }
                }
                // A repeated productId replaces the earlier entry, and a product with no known pay
                // types still gets an empty map.
                productPrices.put(productId,prices);
                if(googlePriceFound){
                    googleItems.add(productId); //google 请求列表列表
                }
            }
            // Google products are queried once, in one batch, and only if at least one product had
            // a googlepay price.
            if(googleItems.size()>0){
                queryGoogleProducts(payTypeName(Constant.PAY_TYPE_GOOGLE_PAY), googleItems);
            }
        } catch (JSONException e) {
            Logger.warn(LOG_TAG,"initProductList failed");
            e.printStackTrace();
        }
    }

    /**
     * 查询google pay商品
     * @param productTypeStr 支付类型
     * @param googleItems 商品列表
     */
    public void queryGoogleProducts(String productTypeStr,ArrayList<String> googleItems){
        // Any name other than "googlepay" is ignored; initProductList passes exactly that name.
        if(payTypeFromName(productTypeStr)==Constant.PAY_TYPE_GOOGLE_PAY) {
            SdkCore.getInstance().getPayHelper().queryPendingPurchases(googleItems);
        }
    }


    //收到支付回调
    public boolean onPaymentResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 9999 is handled, and it always returns true; any other code returns
        // false untouched.
        if (requestCode == 9999) {
            Context context = HcplayApiFactory.getInstance().getContext();
            Logger.debug(LOG_TAG, "Payment_RequestCode resultCode:" + resultCode);
            Logger.debug(LOG_TAG, "Payment_RequestCode data:" + data);
            String resultData = "";
            
            try {
                JSONObject jsObj = null;
                String errMsg = "";
                
                // A null Intent is treated as cancellation and reported with code -5.
                if (data !=null) {
                    //获取返回值
                    resultData = data.getStringExtra(PaySdkConstants.resultKey);
                    // The result extra must be a JSON string; a malformed one jumps to the catch
                    // and is reported as failure -3.
                    jsObj = new JSONObject(resultData);
                    Logger.debug(LOG_TAG, "json:" + jsObj.toString());
                    int returnCode = jsObj.optInt("returnCode");
                    int payResult = jsObj.optInt("payResult");
                    // Success needs both returnCode 1 and payResult 3; optInt gives 0 for absent
                    // fields, so a missing field falls to the cancel branch.
                    if (returnCode == 1 && payResult == 3) {
                        //向服务器校验auth_code
                        if (myCardAuthCode != null) {
                            // When a MyCard auth code is pending, it is sent to the check URL as a
                            // GET with no callback and then cleared, so a second result cannot
                            // resend it.
                            HttpClient trackAPIPost = new HttpClient();
                            trackAPIPost.send(HttpRequest.HttpMethod.GET,
                                    "" + ApiUrls.getMyCardCheckUrl() + "?auth_code=" + myCardAuthCode, null);
                            Logger.debug(LOG_TAG, "Payment_RequestCode request auth_code:" + myCardAuthCode);
                            myCardAuthCode = null;
                        }
                        instance.notifyPaySuccess();
                    } else {
                        //错误的结果
                        
                        String temp = context.getString(ResourceUtil.getIdentifier(context,"string","PAY_CTRL_CANCEL"));
                        errMsg = temp;

                        // Every non-success result, whatever its codes, is reported as -5 with the
                        // PAY_CTRL_CANCEL text.
                        getInstance().notifyPayFailure(-5,errMsg);
                    }

                } else {
                    //用户放弃付款

                    errMsg = context.getString(ResourceUtil.getIdentifier(context,"string","PAY_CTRL_CANCEL"));
                    getInstance().notifyPayFailure(-5,errMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                String errMsg = context.getString(ResourceUtil.getIdentifier(context,"string","PAY_CALLBACK_FAILED"));
                // Parse errors report -3 with the PAY_CALLBACK_FAILED text followed by the
                // exception message.
                getInstance().notifyPayFailure(-3, errMsg + e.getMessage());
            }
            
            return true;
        }
        return false;
    }

    public boolean placeOrder(Activity activity, int payType, OrderInfo orderInfo) {
        // For Google Pay, the price comes from the product table, and an order is posted only when
        // the pay helper reports a pending consume for this product; true is returned either way.
        if (payType == Constant.PAY_TYPE_GOOGLE_PAY) {
            orderInfo.setPrice(getInstance().getPriceForProduct(orderInfo.getProductId(),payType));
            if (SdkCore.getInstance().getPayHelper().hasPendingConsume(orderInfo.getProductId())) {
                Logger.info(LOG_TAG, "[支付流程]:向服务端要求下单google支付");
                PlaceOrderRequest request = new PlaceOrderRequest();
                // Identity fields come from the current UserSession, and order fields come from
                // orderInfo, which is also attached to the request.
                request.setOpenId(UserSession.getInstance().session.getOpenId())
                        .setAccount(UserSession.getInstance().session.getAccount())
                        .setToken(UserSession.getInstance().session.getToken())
                        .setPrice(orderInfo.getPrice())
                        .setGameOrderId(orderInfo.getGameOrderId())
                        .setExtension(orderInfo.getCallbackInfo())
                        .setPayType(Constant.PAY_TYPE_GOOGLE_PAY)
                        .setToken(UserSession.getInstance().session.getToken())
                        .setProductId(orderInfo.getProductId())
                        .setProductName(orderInfo.getProductName())
                        .setOrderInfo(orderInfo);
                request.post(activity);
            }
            
            
            return true;
        } else if (payType == Constant.PAY_TYPE_PAYPAL) {
            Logger.info(LOG_TAG, "[支付流程]:向服务端要求下单gpaypal支付");
            PlaceOrderRequest request = new PlaceOrderRequest();
            // PayPal always takes its price from the product table, so an unknown product or a
            // missing paypal price posts 0.
            orderInfo.setPrice(getInstance().getPriceForProduct(orderInfo.getProductId(),payType));
            request.setOpenId(UserSession.getInstance().session.getOpenId())
                    .setAccount(UserSession.getInstance().session.getAccount())
                    .setToken(UserSession.getInstance().session.getToken())
                    .setPrice(orderInfo.getPrice())
                    .setGameOrderId(orderInfo.getGameOrderId())
                    .setExtension(orderInfo.getCallbackInfo())
                    .setPayType(Constant.PAY_TYPE_PAYPAL)
                    .setToken(UserSession.getInstance().session.getToken())
                    .setProductId(orderInfo.getProductId())
                    .setProductName(orderInfo.getProductName())
                    .setOrderInfo(orderInfo);
            request.post(activity);
            return true;
        } else if (payType == Constant.PAY_TYPE_MYCARD) {
            Logger.info(LOG_TAG, "[支付流程]:向服务端要求下单mycard支付");
            PlaceOrderRequest request = new PlaceOrderRequest();
            // MyCard keeps whatever price orderInfo already carries; the product table is not
            // consulted.
            request.setOpenId(UserSession.getInstance().session.getOpenId())
                    .setAccount(UserSession.getInstance().session.getAccount())
                    .setToken(UserSession.getInstance().session.getToken())
                    .setPrice(orderInfo.getPrice())
                    .setGameOrderId(orderInfo.getGameOrderId())
                    .setExtension(orderInfo.getCallbackInfo())
                    .setPayType(Constant.PAY_TYPE_MYCARD)
                    .setToken(UserSession.getInstance().session.getToken())
                    .setProductId(orderInfo.getProductId())
                    .setProductName(orderInfo.getProductName())
                    .setOrderInfo(orderInfo);
            request.post(activity);
            return true;
        }
        // Any other pay type posts nothing and returns false.
        return false;
    }

    //拉起支付界面
    public void toPay(Activity activity,int payType,OrderInfo orderInfo,PaymentInfo paymentInfo){
        // Only Google Pay and MyCard have a launch path; any other type, PayPal included, does
        // nothing here.
        if(payType==Constant.PAY_TYPE_GOOGLE_PAY){
            // If the Google pay helper can't start the flow, failure -3 is reported with the
            // PAY_SHOW_UI_FAILED text.
            if(!SdkCore.getInstance().getPayHelper().pay(orderInfo)){
                String errMsg=activity.getString(ResourceUtil.getIdentifier(activity,"string","PAY_SHOW_UI_FAILED"));
                getInstance().notifyPayFailure(-3, errMsg);
            }
        }else if(payType==Constant.PAY_TYPE_MYCARD){
            Logger.debug(LOG_TAG, "toPay PAY_TYPE_MYCARD:" + orderInfo.toString());
            Logger.debug(LOG_TAG, "toPay paymentInfo:" + paymentInfo.getPaymentInfo());
            // Saved so onPaymentResult can send it to the check URL once the MyCard SDK returns
            // success; paymentInfo must be non-null here.
            myCardAuthCode = paymentInfo.getPaymentInfo();
            PaySdkLauncher launcher = new PaySdkLauncher(activity);
            // Sandbox mode is read from HcplaySettings for this activity.
            launcher.launch(HcplaySettings.getInstance().getMycardSandbox(activity),myCardAuthCode);
        }
    }

    /**
     * 支付类型转换为整数种类
     * @param typeName 字符串类型
     * @return 0:无法辨别
     */
    public int payTypeFromName(String typeName){
        // typeName must be non-null because equals is called on it; matching is exact and
        // case-sensitive, and 0 means unknown.
        if(typeName.equals("googlepay")){
            return Constant.PAY_TYPE_GOOGLE_PAY;
        }else if(typeName.equals("paypal")){
            return Constant.PAY_TYPE_PAYPAL;
        }else if(typeName.equals("mycard")){
            return Constant.PAY_TYPE_MYCARD;
        }
        return 0;
    }

    /**
     * 获取支付方式相应的字符串名称
     */
    public String payTypeName(int payType){
        // Inverse of payTypeFromName for the three known types; any other value gives null.
        switch (payType){
            case Constant.PAY_TYPE_GOOGLE_PAY:
                return "googlepay";
            case Constant.PAY_TYPE_PAYPAL:
                return "paypal";
            case Constant.PAY_TYPE_MYCARD:
                return "mycard";
        }
        return null;
    }

    //通知支付失败
    public void notifyPayFailure(int errorCode,String extraInfo) {
        // The callback, if set, is called first, and then the current TransparencyActivity, if
        // any, is finished.
        if(payCallback!=null){
            payCallback.payFailure(errorCode,extraInfo);
        }
        if(TransparencyActivity.currentInstance!=null)
            TransparencyActivity.currentInstance.finish();
    }

    //通知支付成功
    public void notifyPaySuccess(){
        // Same order as notifyPayFailure: callback first, then the activity is closed.
        if(payCallback!=null){
            payCallback.paySucess();
        }
        if(TransparencyActivity.currentInstance!=null){
            TransparencyActivity.currentInstance.finish();
        }
    }
}
