/*
 * Order data the game fills in for one payment, carried to the payment screen inside a Bundle.
 * fillBundle and the Bundle constructor use the same six keys, so a round trip restores every
 * field, and renaming a key in one needs the same change in the other. PayCallback reports the
 * outcome and is registered through HcplayApiFactory.initPayCallback.
 */
package com.fenrevo.open;

import android.os.Bundle;

/**
 * 订单信息，经Bundle传给支付界面
 */
public class OrderInfo {
    private String productId;
    private String productName;
    private String gameOrderId;
    private String callbackInfo;
    private int price;
    private String sdkOrderId;

    public interface PayCallback {
        void payFailure(int code, String msg);

        void paySucess();
    }

    public OrderInfo() {
    }

    /**
     * Keys absent from the bundle leave the strings null and price at 0.
     */
    public OrderInfo(Bundle bundle) {
        productId = bundle.getString("productId");
        productName = bundle.getString("productName");
        gameOrderId = bundle.getString("gameOrderId");
        callbackInfo = bundle.getString("callbackInfo");
        price = bundle.getInt("price");
        sdkOrderId = bundle.getString("sdkOrderId");
    }

    public void fillBundle(Bundle bundle) {
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        bundle.putString("gameOrderId", gameOrderId);
        bundle.putString("callbackInfo", callbackInfo);
        // Stored with putInt so the constructor's getInt reads it back; stored as another type,
        // getInt would return 0.
        bundle.putInt("price", price);
        bundle.putString("sdkOrderId", sdkOrderId);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    @Override
    public String toString() {
        // Lists every field, including callbackInfo and both order ids, in declaration order.
        return "OrderInfo{productId='" + productId + "', productName='" + productName + "', gameOrderId='" + gameOrderId
                + "', callbackInfo='" + callbackInfo + "', price=" + price + ", sdkOrderId='" + sdkOrderId + "'}";
    }
}
