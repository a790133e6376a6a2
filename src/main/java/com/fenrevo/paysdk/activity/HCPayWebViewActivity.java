/*
 * Hosts the PayPal page from the "url" extra in a WebView and turns its navigation into a result
 * code, finishing once the success or cancel address is reached. Cancel is set before any loading,
 * so leaving without reaching the success address reports cancel.
 */
package com.fenrevo.paysdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.model.ApiUrls;

/**
 * PayPal 支付页面：打开 extra "url"，到达支付成功/取消地址时返回结果码
 */
public class HCPayWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 未到达成功地址就离开页面，按取消处理
        setResult(Constant.ACT_RET_CODE_PAYPAL_CANCEL);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("HCPayWebViewActivity", "url:" + url);
                // Prefix match, so query parameters appended to the success address still count.
                if (url.startsWith(ApiUrls.getPaySuccessUrl())) {
                    setResult(Constant.ACT_RET_CODE_PAYPAL_SUCESS);
                    finish();
                    return true;
                } else if (url.startsWith(ApiUrls.getPayCancelUrl())) {
                    setResult(Constant.ACT_RET_CODE_PAYPAL_CANCEL);
                    finish();
                    return true;
                }
                // false lets the WebView load every other address itself.
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
