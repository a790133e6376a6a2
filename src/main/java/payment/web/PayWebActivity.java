/*
 * Shows the payment page in a full-screen WebView with a close button in the top-right corner, and
 * turns the page's outcome into this activity's result. onCreate shows a blocking progress dialog,
 * builds the view, configures the WebView and loads PaySdkActivity.url. The page-load callbacks
 * then show and hide the dialog. Links to the payment site's host stay in the WebView, while other
 * links and schemes go to other apps. The outcome arrives either from page JavaScript through the
 * PayJsBridge registered as "jsInterface" or from a redirect delivered to onNewIntent. Both paths
 * call setPayResult and then finish.
 */
package payment.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.payment.PaySdkActivity;
import app.payment.update.DisplayUtil;

import java.lang.reflect.Field;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWebActivity extends Activity {

    /************************************************************************/
    /* Common */
    /************************************************************************/

    //--------- UI / Login / Show Progress ---------//
    private ProgressDialog progressDialog;
    /**
     * Created in buildContentView, so bindCloseButton can only run after that method has assigned
     * it.
     */
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WebViewActivity", "onStart()");
        //-----------ProgressDialog----------
        showProgress();

        // Order matters: buildContentView assigns webView and closeButton, and initWebPage and
        // bindCloseButton then dereference them.
        setContentView(buildContentView());
        initWebPage();
        bindCloseButton();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.e("WebViewActivity", "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("WebViewActivity", "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("WebViewActivity", "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("WebViewActivity", "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("WebViewActivity", "onDestroy()");
        dismissProgress();
        // The dialog is dismissed first, and destroy then releases the WebView that
        // buildContentView last assigned.
        webView.destroy();
    }

    public void showProgress() {
        Log.e("WebViewActivity", "showProgressDialog()");
        // The dialog is created once and reused. The isShowing check lets onCreate and every
        // onPageStarted call this repeatedly without stacking dialogs. Because the dialog is not
        // cancelable, it stays up until onPageFinished or onDestroy dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        Log.e("WebViewActivity", "dismissProgress()");
        // The null check covers a call made before showProgress has ever run.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /************************************************************************/
    /* Buttons */
    /************************************************************************/

    private void bindCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /************************************************************************/
    /* Views */
    /************************************************************************/

    private View buildContentView() {
        Log.e("WebViewActivity", "buildContentView()");
        // A FrameLayout draws its children in the order they are added, so the close button added
        // after the WebView sits on top of it.
        FrameLayout layout = new FrameLayout(this);//包含WebView與CloseButton的layout

        //--------- Layout / Content ---------//
        layout.setLayoutParams(buildWebLayoutParams());
        //--------- Layout / WebView---------//
        webView = new WebView(this);
        webView.setLayoutParams(buildFullLayoutParams());
        layout.addView(webView);
        //--------- Layout / CloseButton ---------//
        closeButton = new ImageView(this);
        closeButton.setLayoutParams(buildCloseButtonParams());
        closeButton.setBackground(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
        layout.addView(closeButton);

        return layout;
    }

    private ViewGroup.LayoutParams buildFullLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private ViewGroup.LayoutParams buildWebLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private ViewGroup.LayoutParams buildCloseButtonParams() {
        Log.e("WebViewActivity", "buildButtonLayoutParams()");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        int paddingDp = 8;
        // The converted 8 dp value is used as the margin on all four sides, keeping the button
        // clear of the corner.
        int paddingPx = DisplayUtil.dpToPx(PayWebActivity.this, paddingDp);
        layoutParams.setMargins(paddingPx, paddingPx, paddingPx, paddingPx);
        return layoutParams;
    }

    public void initWebPage() {
        Log.e("WebViewActivity", "initWebPage()");
        //------------VIEW----------------//
        WebSettings settings = webView.getSettings();
        //————————自适应屏幕显示－－－－－－－－－
        settings.setSupportZoom(true);          //支持缩放
        settings.setBuiltInZoomControls(true);  //启用内置缩放装置
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        settings.setUseWideViewPort(true);      //将图片调整到适合webview的大小
        // Together with setJavaScriptCanOpenWindowsAutomatically below, this routes window.open
        // calls from the page to onCreateWindow in the WebChromeClient.
        settings.setSupportMultipleWindows(true); //支援開啟多個視窗
        settings.setLoadWithOverviewMode(true);   //缩放至屏幕的大小
        settings.setJavaScriptEnabled(true); //支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);   //支持通过JS打开新窗口

        // Exposes PayJsBridge's @JavascriptInterface methods to page scripts as
        // window.jsInterface, for any page loaded in this WebView.
        webView.addJavascriptInterface(new PayJsBridge(), "jsInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //------------ProgressDialog----------
                showProgress();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                //------------ProgressDialog----------
                dismissProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("WebViewActivity", "url = " + url);
                // Only the payment site stays in this WebView, which holds the JS bridge
                if ((url.startsWith("http:") || url.startsWith("https:"))
                        && Uri.parse(PaySdkActivity.url).getHost().equals(Uri.parse(url).getHost())) {
                    // Returning false lets this WebView load the URL itself.
                    return false;
                }

                // Otherwise allow the OS to handle other sites and things like tel, mailto, etc.
                Intent intent = null;
                try {
                    if (url.startsWith("android-app://") || url.startsWith("line://")) {
                        intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                    } else if (url.startsWith("intent://")) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    startLinkedApp(intent);
                } catch (Exception ex) {
                    // Parse errors and ActivityNotFoundException both land here. If the parsed
                    // intent named a package, the toast reports that package as uninstalled;
                    // otherwise it shows the exception message.
                    Log.e("WebViewActivity", "Bad URI " + url + ": " + ex.getMessage());
                    Toast.makeText(PayWebActivity.this,
                            (intent != null && intent.getPackage() != null) ? (intent.getPackage() + " is uninstalled") :
                                    ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Returning true keeps the WebView from loading any non-payment URL, even when no
                // app could be launched for it.
                return true;
            }


        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Log.e("WebViewActivity", "onCreateWindow");
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.e("2222222222","222222222222");
                        final Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Log.e("WebViewActivity", "Bad URI " + url + ": " + ex.getMessage());
                        }
                        return true;
                    }
                });
                // The transport in resultMsg.obj carries newWebView back to the engine, and
                // sendToTarget completes the handshake. Returning true tells the engine that a
                // window was supplied.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                Log.e("FullScreenWebView", "onCloseWindow");
                // A window.close from the page ends the activity without setting a result on this
                // path.
                PayWebActivity.this.finish();
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Each alert becomes a non-cancelable dialog, because result.confirm must be
                // called to resume the page's script and the button is the only way to dismiss it.
                new AlertDialog.Builder(PayWebActivity.this)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Ok calls confirm, so the script's confirm() returns true; No calls cancel, so it
                // returns false.
                new AlertDialog.Builder(PayWebActivity.this)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .show();
                return true;
            }
        });
        Log.e("WebViewActivity", "URL = " + PaySdkActivity.url);
        // Loading starts here, and onPageStarted then shows the progress dialog again for this
        // page.
        webView.loadUrl(PaySdkActivity.url);

    }

    private WebView webView;

    /**
     * Starts the app that a page link names, as a browser would: without a component or selector.
     */
    private void startLinkedApp(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        startActivity(intent);
    }

    public void setPayResult(int result, Intent data) {
        // On API 19 and below, the outcome is written by reflection into the public fields
        // wvResult and dataSchema of the Application object. On newer versions it is returned
        // through setResult. Any reflection failure, including an Application class without those
        // fields, is only printed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                Class payapplication = this.getApplication().getClass();
                Field payResult = payapplication.getField("wvResult");
                Field payResult2 = payapplication.getField("dataSchema");
                payResult.set(this.getApplication(), result);
                payResult2.set(this.getApplication(), data.getStringExtra("PaySdkResult"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setResult(result, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("WebViewActivity", "onNewIntent()");
        // The layout is rebuilt, which replaces webView with a new instance that is neither
        // configured nor loaded, just before the activity finishes.
        setContentView(buildContentView());
        // The redirect carries the outcome as a JSON string in its result query parameter. Without
        // that parameter, the activity simply finishes with no result set.
        if (intent.getData() != null && intent.getData().getQueryParameter("result") != null) {
            String result = intent.getData().getQueryParameter("result");
            Log.e("WebViewActivity", "result = " + result);
            try {
                JSONObject json = new JSONObject(intent.getData().getQueryParameter("result"));
                // Success needs both returnCode "1" and payResult "3".
                // {"returnCode":"1","payResult":"3"} yields RESULT_OK, while payResult "2", a
                // missing field (optString gives "") or any other returnCode yields
                // RESULT_CANCELED. The unparsed string always travels as the PaySdkResult extra.
                if (json.optString("returnCode").equals("1")) {
                    if (json.optString("payResult").equals("3")) {
                        setPayResult(Activity.RESULT_OK, new Intent().putExtra("PaySdkResult", result));
                    } else {
                        setPayResult(Activity.RESULT_CANCELED, new Intent().putExtra("PaySdkResult", result));
                    }
                } else {
                    setPayResult(Activity.RESULT_CANCELED, new Intent().putExtra("PaySdkResult", result));
                }
            } catch (Exception e) {
                // Malformed JSON sets no result, but the activity still finishes below.
                e.printStackTrace();
            }

            finish();
        } else {
            finish();
        }
    }

    public class PayJsBridge {
        PayJsBridge() {
        }

        @JavascriptInterface
        public void openPrivacyPage(String url) {
            Log.e("WebViewActivity", "openPrivacyPage url = " + url);
            // An empty URL is ignored, and a failed launch is only printed.
            if (!url.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void Call(String msg) {
            Log.e("WebViewActivity", "Call msg = " + msg);
            // An empty message does nothing and leaves the payment page open.
            if (!msg.isEmpty()) {
                try {
                    // Every "***" is removed before parsing, but the unmodified msg is what goes
                    // into the PaySdkResult extra. The returnCode and payResult rules are the same
                    // as in onNewIntent.
                    JSONObject json = new JSONObject(msg.replace("***", ""));
                    if (json.optString("returnCode").equals("1")) {
                        if (json.optString("payResult").equals("3")) {
                            setPayResult(Activity.RESULT_OK, new Intent().putExtra("PaySdkResult", msg));
                        } else {
                            setPayResult(Activity.RESULT_CANCELED, new Intent().putExtra("PaySdkResult", msg));
                        }
                    } else {
                        setPayResult(Activity.RESULT_CANCELED, new Intent().putExtra("PaySdkResult", msg));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even when the JSON fails to parse, so a malformed message closes the
                // page with no result set.
                finish();
            }
        }

        @JavascriptInterface
        public void Call_iStyle(String msg) {
            Log.e("WebViewActivity", "Call_iStyle msg:" + msg);
            Intent data = new Intent();
            data.putExtra("PaySdkResult", msg);
            // Result code 1 equals Activity.RESULT_FIRST_USER, and it is set unconditionally
            // together with the raw message.
            setPayResult(1, data);
            finish();
        }

        //line

        @JavascriptInterface
        public void Call_LinePay(String msg) {
            Log.e("WebViewActivity", "Call_LinePay msg = " + msg);
            if (!msg.isEmpty()) {
                try {
                    Intent intent = Intent.parseUri(msg, Intent.URI_ANDROID_APP_SCHEME);
                    startLinkedApp(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
