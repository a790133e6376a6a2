// Stand-in for Google Play Billing's BillingClient (com.android.billingclient): an in-memory store
// that answers UNPAID. Its purchase flow (BillingFlowActivity) shows the product and ends as
// cancelled by the user; only test code may set the private static field "paid" by reflection,
// and then the flow ends with a signed purchase, kept as owned until it is consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static boolean paid = false;
    // 已购买未消耗的商品（与商店一样，跨 BillingClient 保留）
    private static final List<Purchase> owned = new ArrayList<>();
    // 正在进行的购买流程
    static BillingClient flowClient;
    static BillingFlowParams flowParams;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Always reports OK on the main thread in this stub and never calls
     * onBillingServiceDisconnected, whereas the Play Billing library can fail to connect or lose
     * the service.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Makes a SkuDetails for any id given, whereas the library returns details only for products
     * set up in the store.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        flowClient = this;
        flowParams = params;
        Intent intent = new Intent(activity, BillingFlowActivity.class);
        intent.putExtra("sku", params.skuDetails.a());
        activity.startActivity(intent);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    // 购买流程结束：未设为已付款时按用户取消应答
    static void endFlow() {
        BillingClient client = flowClient;
        BillingFlowParams params = flowParams;
        flowClient = null;
        flowParams = null;
        if (client == null) {
            return;
        }
        if (!paid) {
            client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null);
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("orderId", "GPA." + UUID.randomUUID());
            data.put("packageName", client.context.getPackageName());
            data.put("productId", params.skuDetails.a());
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("purchaseToken", UUID.randomUUID().toString());
            data.put("obfuscatedAccountId", params.accountId);
            String json = data.toString();
            Purchase purchase = new Purchase(json, sign(json));
            synchronized (owned) {
                owned.add(purchase);
            }
            client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // 签名：购买数据的 SHA-256 摘要（Base64）
    static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * skuType is ignored here, so every owned purchase is returned; the library returns only
     * purchases of the requested type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (owned) {
            return new Purchase.PurchasesResult(new ArrayList<>(owned));
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (owned) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().c().equals(token)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final BillingResult result = new BillingResult(code, code == BillingResponseCode.OK ? "" : "item not owned");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, token);
            }
        });
    }

    public static class Builder {
        private final BillingClient client;

        private Builder(Context context) {
            client = new BillingClient(context);
        }

        /**
         * Does nothing in this stub, whereas in the library build() throws if pending purchases
         * were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.listener = listener;
            return this;
        }

        public BillingClient build() {
            return client;
        }
    }
}
