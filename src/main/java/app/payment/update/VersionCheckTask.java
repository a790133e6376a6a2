/*
 * Fetches the current plugin version code while a non-cancelable spinner is shown. The endpoint
 * depends on the activity's isTest and isBeta extras. A non-null response is parsed as an integer
 * and passed to onVersionChecked. A null result, including one left by a fetch exception, finishes
 * the activity and shows a toast.
 */
package app.payment.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import payment.web.HttpFetcher;

public class VersionCheckTask extends AsyncTask<String, Integer, String> {

    private String versionResult;
    private String versionUrl;
    private Activity activity;
    private ProgressDialog progressDialog;
    private PaySdkCallback callback;

    public VersionCheckTask(Activity activity) {
        this.activity = activity;
        callback = (PaySdkCallback) activity;
        initProgressDialog();
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected String doInBackground(String... params) {
        boolean isTest = activity.getIntent().getBooleanExtra("isTest", true);
        boolean isBeta = activity.getIntent().getBooleanExtra("isBeta", false);
        if (isTest) {
            // isBeta only matters in the test environment; production uses a single endpoint.
            versionUrl = isBeta ? "https://test1api.payment.example/MyBillingPaySDKAuthApi/Ver" : "https://testapi.payment.example/MyBillingPaySDKAuthApi/Ver";
        } else {
            versionUrl = "https://api.payment.example/MyBillingPaySDKAuthApi/Ver";
        }

        try {
            // An exception leaves versionResult null, and onPostExecute treats that as a failed
            // check.
            versionResult = HttpFetcher.fetchLogged(versionUrl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionResult;
    }

    @Override
    protected void onPostExecute(String result) {
        DisplayUtil.dismissDialog(activity, progressDialog);

        if (result != null) {
            // The body must be a bare decimal integer such as "7"; otherwise Integer.parseInt
            // throws NumberFormatException.
            callback.onVersionChecked(Integer.parseInt(result));
        } else {
            activity.finish();
            Toast.makeText(activity, "CheckVersion_API Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DisplayUtil.showDialog(activity, progressDialog);
    }

}
