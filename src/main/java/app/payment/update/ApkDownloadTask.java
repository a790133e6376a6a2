/*
 * Downloads the payment plugin APK into app storage on a background thread, with a horizontal
 * progress dialog, and reports success or failure to the creating activity through PaySdkCallback.
 * The download address depends on the activity's isTest and isBeta extras. One file path is shared
 * by the download, deleteApkFile, apkFileExists, and the package-info readers isUpdateRequired and
 * getApkVersionName. The constructor casts the activity to PaySdkCallback, so the activity must
 * implement it.
 */
package app.payment.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class ApkDownloadTask extends AsyncTask<ContentValues, Integer, Boolean> {

    private Activity activity = null;
    private ProgressDialog progressDialog;
    private File apkFile = null;
    private String apkUrl;
    private PaySdkCallback callback;

    public ApkDownloadTask(Activity activity) {
        this.activity = activity;
        this.callback = (PaySdkCallback) activity;

        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Loading...");
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        // Prefers internal storage and falls back to the external files directory. If neither is
        // available, apkFile stays null.
        if (this.activity.getFilesDir() != null) {
            apkFile = new File(this.activity.getFilesDir(), "PaymentApp.apk");
        } else if (this.activity.getExternalFilesDir(null) != null) {
            apkFile = new File(this.activity.getExternalFilesDir(null), "PaymentApp.apk");
        }
    }

    /**
     * Returns true when the archive cannot be parsed or its versionCode is lower than the given
     * one; for example, 5 against 6 gives true and 5 against 5 gives false.
     */
    public boolean isUpdateRequired(int newVersionCode) {

        PackageInfo pi = activity.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);

        if (pi != null) {
            int oldVersionCode = pi.versionCode;
            if (oldVersionCode < newVersionCode) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    public void deleteApkFile() {
        if (apkFile != null)
            apkFile.delete();
    }

    @Override
    protected Boolean doInBackground(ContentValues... params) {

        boolean isTest = activity.getIntent().getBooleanExtra("isTest", true);
        boolean isTPEBillingTest = activity.getIntent().getBooleanExtra("isBeta", false);
        String tag;

        // Four URLs cover the combinations of the two flags. With neither extra set, isTest
        // defaults to true and isBeta to false, which selects the second branch.
        if (isTest && isTPEBillingTest) {
            //測試環境
            apkUrl = "https://test1api.payment.example/ApkDemoTest/PaymentApp.apk";
            tag = "Test";
        } else if (isTest && !isTPEBillingTest) {
            //提供給 CP的測試 apk
            apkUrl = "https://api.payment.example/ApkBeta/PaymentApp.apk";
            tag = "CPTest";
        } else if (!isTest && isTPEBillingTest) {
            //正式環境測試版
            apkUrl = "https://api.payment.example/ApkDemoBeta/PaymentApp.apk";
            tag = "Beta";
        } else {
            //正式環境
            apkUrl = "https://api.payment.example/Apk/PaymentApp.apk";
            tag = "Real";
        }

        Log.e("下載啥版>>>>>>>>>", tag);

        try {
            URL url = new URL(apkUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn == null)
                return false;

            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");

            conn.setDoInput(true);
            conn.connect();
            int length;

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                length = conn.getContentLength();
                InputStream ins = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(apkFile);
                byte buf[] = new byte[1024];
                int progressCount = 0;
                int progresslast = -1;
                int numread;
                while ((numread = ins.read(buf)) != -1) {
                    progressCount += numread;
                    // Percent of bytes received so far; for example, 102400 of 204800 bytes gives
                    // 50.
                    int progress = (int) (progressCount * 100.0 / length);
                    fos.write(buf, 0, numread);
                    synchronized (this) {
                        // Progress is published only when the whole percent changes, and not on
                        // the final chunk. With 1024-byte reads of a 204800-byte file, each chunk
                        // adds half a percent, so every other chunk publishes.
                        if (progressCount == length || progresslast == progress)
                            continue;
                        progresslast = progress;
                        publishProgress(progress);
                    }
                }
                fos.flush();
                fos.close();
                ins.close();
            } else {
                // The "\\A" delimiter makes next() return the whole error body. The message then
                // reads as the status in parentheses, for example "(404)", followed by that body.
                Scanner error = conn.getErrorStream() == null ? null : new Scanner(conn.getErrorStream()).useDelimiter("\\A");
                errorMessage = "(" + conn.getResponseCode() + ")" + (error == null || !error.hasNext() ? "" : error.next());
                return false;
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
            return false;
        }

        return true;

    }

    public boolean apkFileExists() {
        if (!apkFile.exists()) {
            Log.e("AppFileDownUtils", "File not exists");
            return false;
        } else {
            Log.e("AppFileDownUtils", "File exists");
            return true;
        }
    }

    public String getApkVersionName() {
        PackageInfo pi = activity.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            return pi.versionName;
        }

        return "";
    }

    /**
     * Written on the background thread when a download fails and read in onPostExecute on the main
     * thread. It may be null when an exception has no message.
     */
    String errorMessage;

    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog is dismissed before the callback, because the callback may show its own
        // dialog or start another download.
        DisplayUtil.dismissDialog(activity, progressDialog);

        if (result) {
            Log.e("downSuc", "MSG_FINISH");
            callback.onDownloadSucceeded();
        } else {
            Log.e("downSuc", "MSG_FAILURE");

            callback.onDownloadFailed(errorMessage);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        DisplayUtil.showDialog(activity, progressDialog);
    }

}
