package payment.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.payment.PaySdkActivity;

@RunWith(RobolectricTestRunner.class)
public class PayWebActivityTest {

    private static final String PAID = "{\"returnCode\":\"1\",\"payResult\":\"3\"}";

    private ActivityController<PayWebActivity> controller;

    private PayWebActivity.PayJsBridge open() {
        PaySdkActivity.url = "https://testapi.payment.example/MyBillingPay/Web?AuthCode=a1";
        controller = Robolectric.buildActivity(PayWebActivity.class).setup();
        ViewGroup frame = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) frame.getChildAt(0);
        assertEquals(PaySdkActivity.url, shadowOf(web).getLastLoadedUrl());
        return (PayWebActivity.PayJsBridge) shadowOf(web).getJavascriptInterface("jsInterface");
    }

    private void assertResult(int code, String result) {
        PayWebActivity a = controller.get();
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        assertEquals(result, shadowOf(a).getResultIntent().getStringExtra("PaySdkResult"));
    }

    @Test
    public void pageCallEndsWithPaidOrUnpaidResult() {
        open().Call(PAID + "***");
        assertResult(Activity.RESULT_OK, PAID + "***");
        String unpaid = "{\"returnCode\":\"1\",\"payResult\":\"0\"}";
        open().Call(unpaid);
        assertResult(Activity.RESULT_CANCELED, unpaid);
        String failed = "{\"returnCode\":\"0\",\"payResult\":\"3\"}";
        open().Call(failed);
        assertResult(Activity.RESULT_CANCELED, failed);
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
        bridge.Call_iStyle("{\"AuthCode\":\"a1\"}");
        assertResult(1, "{\"AuthCode\":\"a1\"}");
    }

    @Test
    public void resultAddressComingBack() {
        open();
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("mycardpay://result?result=" + Uri.encode(PAID))));
        assertResult(Activity.RESULT_OK, PAID);
        open();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mycardpay://result")));
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getResultIntent());
    }
}
