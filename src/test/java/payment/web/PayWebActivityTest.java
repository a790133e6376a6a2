/*
 * Drives the payment web page activity through its JavaScript bridge, its WebView clients and its
 * incoming intents, and checks how each path ends. It ends with a result code and the raw page
 * string under PaySdkResult, by opening another app, or by staying open. Every scenario starts
 * through open, which sets the page address in PaySdkActivity's static url before building the
 * activity. open then returns the bridge the WebView registered as jsInterface. assertResult reads
 * the finished activity's result through the Robolectric shadow.
 */
package payment.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.payment.PaySdkActivity;

@RunWith(RobolectricTestRunner.class)
public class PayWebActivityTest {

    /**
     * returnCode 1 with payResult 3 is the combination the tests expect to end as RESULT_OK;
     * changing either value ends as RESULT_CANCELED.
     */
    private static final String PAID = "{\"returnCode\":\"1\",\"payResult\":\"3\"}";

    private ActivityController<PayWebActivity> controller;

    private WebView web;

    private PayWebActivity.PayJsBridge open() {
        // Must be set before the build, since the loaded address is compared with it right after.
        PaySdkActivity.url = "https://testapi.payment.example/MyBillingPay/Web?AuthCode=a1";
        controller = Robolectric.buildActivity(PayWebActivity.class).setup();
        // The WebView is taken as the first child of the first view inside the content frame, so
        // this lookup depends on that layout.
        ViewGroup frame = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        web = (WebView) frame.getChildAt(0);
        assertEquals(PaySdkActivity.url, shadowOf(web).getLastLoadedUrl());
        // The bridge is fetched from the WebView shadow under the name the page calls it by.
        return (PayWebActivity.PayJsBridge) shadowOf(web).getJavascriptInterface("jsInterface");
    }

    private void assertResult(int code, String result) {
        PayWebActivity a = controller.get();
        // Every ended flow must finish the activity and carry the page's string unchanged in the
        // PaySdkResult extra.
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        assertEquals(result, shadowOf(a).getResultIntent().getStringExtra("PaySdkResult"));
    }

    @Test
    public void pageCallEndsWithPaidOrUnpaidResult() {
        // Trailing text after the JSON is still read as paid and passed back as given.
        open().Call(PAID + "***");
        assertResult(Activity.RESULT_OK, PAID + "***");
        String unpaid = "{\"returnCode\":\"1\",\"payResult\":\"0\"}";
        open().Call(unpaid);
        assertResult(Activity.RESULT_CANCELED, unpaid);
        String failed = "{\"returnCode\":\"0\",\"payResult\":\"3\"}";
        open().Call(failed);
        assertResult(Activity.RESULT_CANCELED, failed);
        // An empty string ends nothing, and the activity keeps running.
        open().Call("");
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void iStyleAndPrivacyPage() {
        PayWebActivity.PayJsBridge bridge = open();
        bridge.openPrivacyPage("https://testapi.payment.example/privacy");
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://testapi.payment.example/privacy", view.getDataString());
        assertFalse(controller.get().isFinishing());
        // Call_iStyle ends with result code 1, the value of Activity.RESULT_FIRST_USER, and with
        // the string as given.
        bridge.Call_iStyle("{\"AuthCode\":\"a1\"}");
        assertResult(1, "{\"AuthCode\":\"a1\"}");
    }

    @Test
    public void linksLeavingThePaymentSiteOpenOtherApps() {
        PayWebActivity.PayJsBridge bridge = open();
        PayWebActivity a = controller.get();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An address on the payment site stays in the WebView (false), while another host is
        // handed to an ACTION_VIEW activity (true).
        assertFalse(client.shouldOverrideUrlLoading(web, "https://testapi.payment.example/MyBillingPay/Step2"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/help"));
        assertEquals("https://www.example.com/help", shadowOf(a).getNextStartedActivity().getDataString());
        // an app link opens the app it names, not a component it names
        String line = "intent://pay/1#Intent;scheme=line;package=jp.naver.line.android;"
                + "component=jp.naver.line.android/.activity.SchemeActivity;end";
        // The intent: URI is parsed and its package kept, but its component is dropped, so the
        // named app picks its own entry point.
        assertTrue(client.shouldOverrideUrlLoading(web, line));
        Intent app = shadowOf(a).getNextStartedActivity();
        assertEquals("jp.naver.line.android", app.getPackage());
        assertNull(app.getComponent());
        bridge.Call_LinePay(line);
        app = shadowOf(a).getNextStartedActivity();
        assertEquals("jp.naver.line.android", app.getPackage());
        assertNull(app.getComponent());
        // no app for a popup's address or for LINE Pay: the page stays
        shadowOf(a.getApplication()).checkActivities(true);
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()));
        created.obj = transport;
        // Simulates the page opening a window: the chrome client puts the new WebView into the
        // transport.
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, created);
        WebView popup = transport.getWebView();
        // A weixin: link from the popup is still taken over (true) even though no app handles it.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "weixin://dl/business/?t=1"));
        bridge.Call_LinePay(line);
        assertFalse(a.isFinishing());
    }

    @Test
    public void resultAddressComingBack() {
        open();
        // The result query parameter is URL-decoded back to the PAID JSON, which then ends as
        // RESULT_OK.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("mycardpay://result?result=" + Uri.encode(PAID))));
        assertResult(Activity.RESULT_OK, PAID);
        open();
        // Without a result parameter the activity still finishes, but it sets no result intent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mycardpay://result")));
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getResultIntent());
    }
}
