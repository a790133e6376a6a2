/*
 * Pays twice with PayPal as the only pay way, expecting a cancel result first and, once the
 * server's paid flag is set, success. Each pass builds the web activity the SDK screen started and
 * fetches its page URL without following redirects. It hands the Location header to the WebView
 * client as a redirect, then feeds the web activity's result code back to the SDK screen.
 */
package com.fenrevo.paysdk.payment;

import static com.fenrevo.paysdk.payment.PayScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fenrevo.paysdk.activity.HCPayWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import sdkserver.SdkServer;
import org.cocos2dx.lua.EngineCalls;

/** PayPal's page ends at the cancel address (unpaid) or, set paid, at the success address. */
@RunWith(RobolectricTestRunner.class)
public class PayPalPayTest {

    @Test
    public void cancelAndSuccessReachTheGame() throws Exception {
        startLoggedIn();
        payWays("paypal");
        for (String result : new String[]{"onPayResult[-1, -5, User canceled]", "onPayResult[1, 0, ]"}) {
            pay("gem60");
            until(() -> shadowOf(sdk).peekNextStartedActivity() != null);
            Intent page = shadowOf(sdk).getNextStartedActivity();
            HCPayWebViewActivity web = Robolectric.buildActivity(HCPayWebViewActivity.class, page).setup().get();
            // the device's browser: load the page, and the WebView meets its redirect
            WebView view = (WebView) content(web);
            HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
            // Not following redirects lets the test read the Location header, the address the
            // WebView client must recognise to finish the web activity.
            conn.setInstanceFollowRedirects(false);
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, conn.getHeaderField("Location"));
            assertTrue(web.isFinishing());
            shadowOf(sdk).receiveResult(page, shadowOf(web).getResultCode(), null);
            assertEquals(result, EngineCalls.await("onPayResult"));
            assertTrue(sdk.isFinishing());
            close();
            // Set at the end of the first pass, so only the second iteration runs against a paid
            // server.
            setPaid(SdkServer.class, true);
        }
    }
}
