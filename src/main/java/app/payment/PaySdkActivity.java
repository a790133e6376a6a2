/*
 * Runs the payment flow. After a short delay in onCreate it either downloads the plugin APK or, if
 * a copy is already on disk, asks a version endpoint whether that copy is stale. It then loads the
 * APK through the application object and starts an activity class from it under request code 9999.
 * Replies to 9999 go through handlePaymentResult, which returns a result, opens a web page under
 * request code 8888, or finishes. Static fields carry dialog texts and the URL between these
 * steps. On API 19 and lower, pendingResult delays result handling until onStart finds a value in
 * the application's packageTag.
 */
package app.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import app.payment.update.ApkDownloadTask;
import app.payment.update.PaySdkCallback;
import app.payment.update.PaySdkConstants;
import app.payment.update.VersionCheckTask;
import payment.web.PayWebActivity;
import plugin.loader.PluginApplication;

/**
 * 金流服相關作業 Activity
 *
 */

public class PaySdkActivity extends Activity implements PaySdkCallback {

    /**
     * Set from the extras of a resultCode 1 reply in handlePaymentResult. successMessage and
     * failMessage become the dialog text for 8888 results, and confirmMessage becomes the dialog
     * button label.
     */
    public static String successMessage;
    public static String failMessage;
    public static String confirmMessage;
    /**
     * Static, so it outlives this activity instance. While true, onActivityResult returns at once
     * and onStart waits to replay an 8888 result. It is set true only on API level 19 (KITKAT) or
     * lower.
     */
    public static boolean pendingResult = false;
    /**
     * Replaced each time a download restarts, because an AsyncTask runs only once. openPaymentApp
     * and onVersionChecked also read it, so it must be assigned first; startDownloadOrCheck does
     * this before either can run.
     */
    private ApkDownloadTask downloadTask;
    private ProgressDialog progressDialog;

    private void createProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加載中...");
        progressDialog.setCancelable(true);
    }

    /**
     * Handles the plugin activity's reply. RESULT_OK (-1) forwards the result string with every
     * "***" removed, and expects data to carry that extra. Code 1 stores the texts and URL and
     * opens PayWebActivity under 8888. RESULT_CANCELED (0) passes on a non-empty packageTag as an
     * OK result. Any other code leaves the activity open.
     */
    private void handlePaymentResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                setResult(Activity.RESULT_OK, new Intent().putExtra(PaySdkConstants.resultKey,
                        data.getStringExtra(PaySdkConstants.resultKey).replace("***", "")));
                finish();
                break;

            case 1:
                if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    pendingResult = true;
                }

                successMessage = data.getStringExtra("Success");
                failMessage = data.getStringExtra("Fail");
                confirmMessage = data.getStringExtra("Confirm");

                Intent intent = new Intent(this, PayWebActivity.class);

                // The URL goes into the static url field rather than onto the intent, so it is set
                // before the activity starts.
                url = data.getStringExtra("URL");
                startActivityForResult(intent, 8888);
                break;

            case Activity.RESULT_CANCELED:
                // The application's packageTag serves as a result mailbox. Clearing it after use
                // stops a later cancel from returning the same value again.
                String resultValue = ((PluginApplication) getApplication()).packageTag;
                if (resultValue != null && !resultValue.isEmpty()) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra(PaySdkConstants.resultKey, resultValue));
                    ((PluginApplication) getApplication()).packageTag = null;
                }
                finish();
                break;
            default:
                break;
        }
    }

    public static String url;

    /**
     * With a file on disk, VersionCheckTask reports back through onVersionChecked. Otherwise the
     * download starts at once and ends in onDownloadSucceeded or onDownloadFailed.
     */
    private void startDownloadOrCheck() {

        downloadTask = new ApkDownloadTask(this);
        if (downloadTask.apkFileExists()) {

            new VersionCheckTask(this).execute();

        } else {
            downloadTask.execute();
        }
    }

    /**
     * The dialog is not cancelable, so the only way out is the confirmMessage button. That button
     * finishes the activity, delivering whatever setResult stored earlier.
     */
    private void showResultDialog(String text) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(text)
                .setPositiveButton(confirmMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void onDownloadSucceeded() {
        openPaymentApp();
    }

    /**
     * No setResult happens on this path, so the caller receives RESULT_CANCELED after the button
     * finishes the activity.
     */
    @Override
    public void onDownloadFailed(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);
        builder.setCancelable(false);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * isUpdateRequired also returns true when the stored archive cannot be parsed. Example: a
     * stored versionCode of 3 with a server value of 4 deletes the file and downloads again, while
     * a server value of 3 opens the existing APK.
     */
    @Override
    public void onVersionChecked(int newVersionCode) {
        if (downloadTask.isUpdateRequired(newVersionCode)) {
            downloadTask = new ApkDownloadTask(this);
            downloadTask.deleteApkFile();
            downloadTask.execute();
        } else {
            openPaymentApp();
        }
    }

    /**
     * 載入 apk 並開啟金流主畫面
     */
    public void openPaymentApp() {

        logClassLoaders("LoadApk前");

        PluginApplication application = (PluginApplication) getApplication();
        // The loadClass call below relies on the APK's classes being reachable from this
        // activity's class loader after this call.
        application.loadApk();

        logClassLoaders("LoadApk後");

        try {
            // 透過 apk 內的 Class 路徑取得要啟動的 Activity 類別
            Class activityClass = this.getClassLoader().loadClass("soft_world.mycard.paymentapp.ui.MainActivity");

            // Caller extras are passed through unchanged; isTest defaults to true and isBeta to
            // false, matching the download task's defaults.
            Intent intent = new Intent(this, activityClass);
            intent.putExtra("AuthCode", getIntent().getStringExtra("AuthCode"));
            intent.putExtra("isBeta", getIntent().getBooleanExtra("isBeta", false));
            intent.putExtra("isTest", getIntent().getBooleanExtra("isTest", true));
            // Combines the archive's versionName with the application's maxRetries; for example,
            // versionName 1.2 and maxRetries 3 give "1.2(3)".
            intent.putExtra("Ver", downloadTask.getApkVersionName() + "(" + ((PluginApplication) getApplication()).maxRetries + ")");
            int count = getIntent().getIntExtra("Count", 0);

            // Count N copies extras Param0 through Param(N-1); for example, Count 2 copies Param0
            // and Param1.
            if (count != 0) {
                intent.putExtra("Count", count);
                for (int i = 0; i < count; i++) {
                    intent.putExtra("Param" + String.valueOf(i), getIntent().getStringExtra("Param" + String.valueOf(i)));
                }
            } else {
                Log.e("PaymentSDK", "PSDKActivity.openPaymentSDK: No other Bubdle parameters.");
            }

            startActivityForResult(intent, 9999);
        } catch (Exception e) {
            // Any failure here deletes the APK and downloads it again. A successful download calls
            // onDownloadSucceeded, which tries openPaymentApp once more.
            Log.e("PaymentSDK", "PSDKActivity.openPaymentSDK: ClassNotFoundException" + e.getMessage());
            e.printStackTrace();

            downloadTask = new ApkDownloadTask(this);
            downloadTask.deleteApkFile();
            downloadTask.execute();
        }

    }

    /**
     * Loads the APK the same way as openPaymentApp but starts the billing web activity, also under
     * 9999, so its reply also goes through removeApk and handlePaymentResult. Failures are only
     * printed, and the activity stays open.
     */
    public void openBillingWebView(String billingInfo) {

        logClassLoaders("LoadApk前");

        PluginApplication application = (PluginApplication) getApplication();
        application.loadApk();

        logClassLoaders("LoadApk後");

        try {

            Class activityClass = this.getClassLoader().loadClass("soft_world.mycard.paymentapp.ui.billing.BillingWebViewActivity");
            Intent intent = new Intent(this, activityClass);
            intent.putExtra("Call_iStyle",billingInfo);
            startActivityForResult(intent, 9999);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the parent chain from this class's loader, logging each loader under the tag label
     * plus depth. The log after the loop always records null one level past the last loader.
     */
    private void logClassLoaders(String label) {

        ClassLoader classLoader = PaySdkActivity.class.getClassLoader();

        try {
            int depth = 0;
            while (classLoader != null) {

                Log.e(label + depth, "" + classLoader);

                classLoader = classLoader.getParent();
                depth++;
            }
            Log.e(label + depth, "" + classLoader);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also called directly from onStart with a built intent to replay a deferred result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("PaymentSDK", "PSDKActivity.onActivityResult");
        Log.e("PaymentSDK", "PSDKActivity.onActivityResult : requestCode = " + requestCode + "  resultCode = " + resultCode);

        //保護機制，訊息未回應之前，不進行 Display
        if (pendingResult)
            return;

        switch (requestCode) {
            case 8888:
                // For 8888, OK stores the cleaned result and shows successMessage, while canceled
                // shows failMessage without setting a result. Code 1 waits 1200 ms, then opens the
                // billing web view with the result string. Any other code finishes.
                String replay = null;
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        replay = successMessage;
                        setResult(Activity.RESULT_OK, new Intent().putExtra(PaySdkConstants.resultKey,
                                data.getStringExtra(PaySdkConstants.resultKey).replace("***", "")));

                        showResultDialog(replay);
                        break;
                    case Activity.RESULT_CANCELED:
                        replay = failMessage;
                        showResultDialog(replay);
                        break;
                    case 1:
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {

                                        // The same API-level guard as in handlePaymentResult. It
                                        // is applied just before the billing activity starts, so
                                        // its reply can be deferred too.
                                        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                            pendingResult = true;
                                        }
                                        openBillingWebView(data.getStringExtra(PaySdkConstants.resultKey));
                                    }
                                }, 1200);


                        break;

                    default:
                        finish();
                        break;
                }
                break;
            // The loaded APK is removed before the reply is dispatched, so a later openPaymentApp
            // loads it again.
            case 9999:
                PluginApplication application = (PluginApplication) getApplication();
                application.removeApk();

                handlePaymentResult(resultCode, data);

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("PaymentSDK", "PSDKActivity_onCreate()");

        // A plain white view sits behind the dialogs, since the activity has no layout of its own.
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        setContentView(rootLayout);

        // onStop cancels this dialog, so it disappears once the activity is no longer visible.
        createProgressDialog();
        progressDialog.show();

        // 延遲後再檢查是否需要下載或更新 apk
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        startDownloadOrCheck();
                    }
                }, 1200);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("PaymentSDK", "PSDKActivity.onDestroy");
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.e("PaymentSDK", "PSDKActivity.onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("PaymentSDK", "PSDKActivity.onResume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("PaymentSDK", "PSDKActivity.onStart()");

        // Replays a deferred web result, using the application's sdkVersion as the result code and
        // packageTag as the result string. Both are cleared and pendingResult is reset before the
        // call, so the guard in onActivityResult lets it through. While packageTag is null or
        // empty, nothing happens and pendingResult stays set.
        if (pendingResult) {

            int loadfile = ((PluginApplication) getApplication()).sdkVersion;
            String resultValue = ((PluginApplication) getApplication()).packageTag;

            if (resultValue != null && !resultValue.isEmpty()) {

                pendingResult = false;
                ((PluginApplication) getApplication()).sdkVersion = 0;
                ((PluginApplication) getApplication()).packageTag = null;

                Intent testIntent = new Intent();
                testIntent.putExtra(PaySdkConstants.resultKey, resultValue);

                onActivityResult(8888, loadfile, testIntent);
            }


        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("PaymentSDK", "PSDKActivity.onStop()");

        // The dialog is created in onCreate, so it is non-null here.
        progressDialog.cancel();
    }


}
