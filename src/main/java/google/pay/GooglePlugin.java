/*
 * Connects an Activity to Google Sign-In and Google Play Billing for in-app products. The
 * constructor builds a sign-in client when a Google id is configured, and it starts a billing
 * connection; the listener for that connection sets billingReady and replays any product ids that
 * queryPendingPurchases stored while billing was not ready. For sign-in, startSignIn launches the
 * intent and the activity must forward its results to onActivityResult, which passes the account
 * to LoginManager. For payment, pay looks up the SKU and launches the flow; onPurchasesUpdated
 * sends each purchase to handlePurchase, which records it and posts it to the server.
 * consumePurchase then consumes the recorded purchase and reports success. hasPendingConsume sends
 * a product that is still unconsumed back through handlePurchase instead of allowing a new
 * purchase.
 */
package google.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.open.HcplaySettings;
import com.fenrevo.open.OrderInfo;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.common2.ResourceUtil;
import com.fenrevo.paysdk.account.GooglePurchaseRequest;
import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.payment.PayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 仅支持google play login 以及 payment<br/>
 */
public class GooglePlugin implements PurchasesUpdatedListener{
    /**
     * Request code given to startActivityForResult in startSignIn and matched in onActivityResult
     * to pick out the sign-in result.
     */
    private static final int RC_SIGN_IN = 983041;
    private ProgressDialog progressDialog;
    /**
     * Keys are added in handlePurchase and removed only after a consume succeeds, so
     * hasPendingConsume can detect a purchase that was reported but never consumed; the value is
     * always true.
     */
    private Map<String,Boolean> pendingConsumeIds = new HashMap<>();
    /**
     * The purchase most recently passed to handlePurchase; consumePurchase consumes this one, so a
     * later handlePurchase call replaces it.
     */
    private Purchase currentPurchase = null;
    /**
     * Set by onBillingSetupFinished and cleared by onBillingServiceDisconnected; while it is
     * false, queryPendingPurchases only stores its ids.
     */
    private boolean billingReady = false;
   /**
    * Ids waiting for billing setup; the worker thread in queryPendingPurchases resets this to null
    * once it has processed them.
    */
   private ArrayList<String> pendingProductIds = null;
    private Activity activity;
    private GoogleSignInClient signInClient;
    private BillingClient billingClient;

    /**
     * Points at the most recently constructed plugin; handleSignInResult and showProgressDialog
     * reach the activity through it.
     */
    private static GooglePlugin instance;

    public GooglePlugin(final Activity activity) {
        this.activity = activity;
        instance = this;
    // Build the GoogleSignInOptions used to create the GoogleSignInClient.
    //  1. get google id
    String googleId = HcplaySettings.getInstance().getGoogleId(activity);
     // Without a Google id no sign-in client is created, and only billing is initialised.
     if(googleId != null)  {
         GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                 .requestIdToken(googleId)
                 .requestEmail()
                 .build();
         signInClient = GoogleSignIn.getClient(activity, gso);
     }else {
         Logger.warn("GooglePlugin", "没有google id");
     }


        //Purchase init
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(activity);
        billingClientBuilder.enablePendingPurchases();
        // Purchase results from the billing flow come back to this object through
        // onPurchasesUpdated.
        billingClientBuilder.setListener(this);
        billingClient = billingClientBuilder.build();
        // The connection is asynchronous, so billingReady stays false until billingStateListener
        // reports that setup has finished.
        billingClient.startConnection(billingStateListener);
    }

  BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult != null) {
                Logger.debug("GooglePlugin", "onBillingSetupFinished getResponseCode："+billingResult.getResponseCode());
                // billingReady is set for any non-null result, whatever its response code.
                billingReady = true;
                // Replays ids stored by an earlier queryPendingPurchases call that arrived before
                // billing was ready.
                if(pendingProductIds != null) {
                    queryPendingPurchases(pendingProductIds);
                }
            }else {
                Logger.debug("GooglePlugin", "onBillingSetupFinished: 初始化google pay 成功是成功了取返回值异常");
            }
        }
        @Override
        public void onBillingServiceDisconnected() {
              Logger.debug("GooglePlugin", "onBillingServiceDisconnected: 初始化google pay失败");
           // Until setup finishes again, queryPendingPurchases calls only store their ids.
           billingReady = false;
        }
    };

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException on failure, which sends control to the toast below; on
            // success the account id, ID token and display name go to LoginManager's
            // dialogCallback.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, pass the account data to the login callback.
            String userId = account.getId();
            String userName = account.getDisplayName();
            String token = account.getIdToken();
            LoginManager.getInstance().dialogCallback.onGoogleSignIn(userId, token, userName);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("GooglePlugin", "handleSignInResult:error", e);
            Toast.makeText(instance.activity, "SignIn Fail Code:" + e.getStatusCode()+","+e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    //purchase

    private void launchPurchaseFlow(SkuDetails skuDetails , String order_id) {
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        BillingFlowParams.Builder purchaseBuilder = BillingFlowParams.newBuilder();
        purchaseBuilder.setSkuDetails(skuDetails);
        purchaseBuilder.b(order_id);

        BillingFlowParams billingParams = purchaseBuilder.build();

        // Launch the billing flow
        BillingResult responseCode = billingClient.launchBillingFlow(activity, billingParams);
        // The launch result is only logged here; the outcome of the purchase arrives later through
        // onPurchasesUpdated.
        Logger.debug("GooglePlugin", "toPay code:"+responseCode.getResponseCode());
    }

    private void showProgressDialog(final Activity activity) {

       // The dialog is created on the UI thread. A dialog that is already showing is reused, so
       // repeated calls do not stack dialogs.
       instance.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("Server connection...");
                    progressDialog.show();
                }
            }
        });
    }
    /**
     * Returns true when no unconsumed purchase is recorded for the product, meaning the caller may
     * go ahead. Otherwise it starts a background re-query that passes the matching owned purchase
     * to handlePurchase, and it returns false. Example: after handlePurchase records "gold" and
     * before its consume succeeds, hasPendingConsume("gold") returns false.
     */
    public boolean hasPendingConsume(final String productId) {
        if(pendingConsumeIds.containsKey(productId)) {//如果有 要先上次 掉单的商品
            Logger.info("GooglePlugin", "[支付流程]:该商品id上次掉单,需要补单处理");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // queryPurchases is a blocking call, which is why it runs on its own thread.
                    List<Purchase> result = billingClient.queryPurchases("inapp").getPurchasesList();
                    if(result != null) {
                        for (Purchase purchase : result) {
                            // Only the first matching purchase is reprocessed.
                            if (purchase.e().equals(productId)) {
                                handlePurchase(purchase);
                                break;
                            }
                        }
                    }

                }
            }).start();
            return false;
        }else {
            return true;
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true only when it handled the sign-in request code, so the caller can go on with its
     * own handling when it gets false.
     */
    public  boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            // Closes the dialog that startSignIn opened, whether sign-in succeeded or failed.
            dismissProgressDialog();
            return true;
        }
        return false;
    }

    //--------------------------------purchase
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
        Log.e("GooglePlugin", "onPurchasesUpdated code = " + responseCode.getResponseCode() + " ,  msg = " + responseCode.getDebugMessage());
        // Success needs both an OK code and a non-null list; every purchase in the list is
        // reported to the server.
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }else if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
           //历史掉单数据
        }else if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
            // ITEM_ALREADY_OWNED above does nothing. Cancellation and every other code report
            // failure code -7 and differ only in the message.
            PayManager.getInstance().notifyPayFailure(-7, "user canceled");
        }else {
            PayManager.getInstance().notifyPayFailure(-7, "google pay failured");
        }
    }

    /**
     * Consumes currentPurchase, so it must run after handlePurchase has set it. On OK the product
     * key is removed and success is reported. On any other code the key stays in
     * pendingConsumeIds, so hasPendingConsume will still send that product back through
     * handlePurchase.
     */
    public void consumePurchase() {
        BillingClient client = billingClient;
        ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
        consumeParamsBuilder.b(currentPurchase.c());
        ConsumeParams consumeParams = consumeParamsBuilder.build();


        client.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult responseCode, String purchaseToken) {
                Log.e("GooglePlugin", "onConsumeResponse code = " + responseCode.getResponseCode() + " ,  msg = " + responseCode.getDebugMessage() + " , purchaseToken = " + purchaseToken);
                //移除id
                if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // The key is read from currentPurchase when the callback runs, not when the
                    // consume was started.
                    pendingConsumeIds.remove(currentPurchase.e());

                    currentPurchase = null;
                    Logger.info("GooglePlugin", "[支付流程]:订单消耗完成");
                    PayManager.getInstance().notifyPaySuccess();
                }else{
                    // The failure message is a string resource looked up by name through
                    // ResourceUtil.
                    String consume_failure = activity.getString(ResourceUtil.getResourceId(activity, "string", "PAYMENT_CAN_NOT_BE_CONSUME"));
                    PayManager.getInstance().notifyPayFailure(-7, consume_failure);
                }
            }
        });

    }

    public void handlePurchase(Purchase purchase) {
        Logger.debug("GooglePlugin", "productId:" + purchase.e());
        Logger.info("GooglePlugin", "[支付流程]:上报服务端支付成功");
        // Stored before the server request so that consumePurchase can find this purchase.
        currentPurchase = purchase;
        //记录待消耗的productid
        this.pendingConsumeIds.put(purchase.e(), true);
        AccountIdentifiers extras = purchase.getAccountIdentifiers();
        // requireNonNull throws NullPointerException when the purchase has no account identifiers.
        // This happens after currentPurchase and pendingConsumeIds are already updated and before
        // any request is sent.
        String order_id = Objects.requireNonNull(extras).a();
        final GooglePurchaseRequest request = new GooglePurchaseRequest();
        request.setPurchaseData(purchase.b()).setDataSignature(purchase.d()).setOrderId(order_id).setPayType(1);
        // The request is posted with the HcplayApiFactory context rather than this plugin's
        // activity.
        request.post(HcplayApiFactory.getInstance().getContext());


    }

    /**
     * The ids are stored first, so a call made before billing is ready is replayed by
     * onBillingSetupFinished; a newer call replaces any list already stored.
     */
    public void queryPendingPurchases( ArrayList<String> productIds) {
        this.pendingProductIds = productIds;
        if(!billingReady) {
          return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Purchase> result = billingClient.queryPurchases("inapp").getPurchasesList();
                // For each id only the first matching owned purchase is handled, and ids with no
                // owned purchase are skipped.
                for (String productId : pendingProductIds) {
                    if (result != null) {
                        for (Purchase purchase : result) {
                            if (purchase.e().equals(productId)) {
                                handlePurchase(purchase);
                                break;
                            }
                        }
                    }
                }
                pendingProductIds = null;

            }
        }).start();
    }


    /**
     * Needs signInClient, which exists only when a Google id was configured. The result comes back
     * through onActivityResult, which also dismisses the dialog shown here.
     */
    public void startSignIn(Activity activity) {
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
        showProgressDialog(activity);
    }

    /**
     * Returns false right away when the billing client is not ready. Otherwise it returns true
     * once the SKU query has started, and the outcome is reported later through PayManager or
     * onPurchasesUpdated.
     */
    public boolean pay( final OrderInfo orderInfo) {
        if(!billingClient.isReady()) {
                return false;
        }
            List<String> skuList = new ArrayList<> ();
            skuList.add(orderInfo.getProductId());
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList)
                    .setType("inapp");
            billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            Log.e("GooglePlugin", "onSkuDetailsResponse code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() + " , skuDetailsList = " + skuDetailsList);
                            // Process the result.
                            if(skuDetailsList == null || skuDetailsList.isEmpty()){
                                // An empty or null SKU list fails with code -3, the same code used
                                // when no entry matches.
                                PayManager.getInstance().notifyPayFailure(-3, "querry sku list is empty");
                            }else {
                                SkuDetails skuDetails = null;
                                for (SkuDetails skuDetail : skuDetailsList) {
                                    Log.e("GooglePlugin", "onSkuDetailsResponse skuDetails = " + skuDetail.toString());
                                    // Takes the first entry whose a() value equals the order's
                                    // product id.
                                    if (orderInfo.getProductId().equals(skuDetail.a())) {
                                        skuDetails = skuDetail;
                                        break;
                                    }
                                }
                                if(skuDetails != null) {
                                    // The order's SDK order id goes into the billing flow
                                    // parameters together with the matched SKU.
                                    launchPurchaseFlow(skuDetails, orderInfo.getSdkOrderId());
                                }else{
                                    PayManager.getInstance().notifyPayFailure(-3, "product querry sku is null");
                                }
                            }
                        }
                    });
            return  true;

    }
}
