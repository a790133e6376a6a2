/*
 * Tests PaySdkActivity under Robolectric against PaymentServer, whose log records each path
 * requested. launch opens the activity with the launcher's intent and waits until it starts the
 * payment app, shows an alert or finishes. answer builds whatever activity was started for a
 * result, lets a lambda act in it, and hands its result back. The cases cover the app download,
 * version checks, failure messages, runs with no result, the web payment path and the billing
 * screen. Tests that change PaymentServer's static versionCode reset it to 2 in finally.
 */
package app.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.payment.update.PaySdkConstants;
import payment.web.HttpFetcher;
import payment.web.PayWebActivity;
import paymentserver.PaymentServer;
import plugin.loader.PluginApplication;
import soft_world.mycard.paymentapp.ui.MainActivity;
import soft_world.mycard.paymentapp.ui.billing.BillingWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class PaySdkActivityTest {

    /**
     * These are the paths the server logs for the app download and the version check. count
     * compares them before and after a launch; for example, count(APK) rising by one shows a
     * download happened.
     */
    static final String APK = "api.payment.example/ApkBeta/PaymentApp.apk";
    static final String VER = "testapi.payment.example/MyBillingPaySDKAuthApi/Ver";

    /**
     * Polls done for up to 10 seconds of real time. Each round runs main-looper tasks due within
     * 100 ms of simulated time, then sleeps 20 ms so background threads can post back. Fails with
     * timed out once the deadline passes.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Opens PaySdkActivity as PaySdkLauncher does and waits until it starts the payment app or closes. */
    static PaySdkActivity launch(Intent extras) throws Exception {
        // The server is started first because the activity contacts it as soon as it is created.
        PaymentServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so the next read returns the intent the launcher just started.
        shadowOf(host.getApplication()).clearNextStartedActivities();
        new PaySdkLauncher(host).launch(true, "code1");
        // Merges the caller's extras into the launcher's intent, adding payment parameters such as
        // Count and Param0.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent.putExtras(extras);
        PaySdkActivity pay = Robolectric.buildActivity(PaySdkActivity.class, intent).setup().get();
        // The wait ends on any of three outcomes: the activity finishing, another activity
        // started, or an error alert showing.
        waitUntil(() -> pay.isFinishing() || shadowOf(pay).peekNextStartedActivityForResult() != null || shownAlert() != null);
        return pay;
    }

    static AlertDialog shownAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded here. An alert that is no
        // longer showing counts as none.
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    /** Builds the activity that from started for a result, lets act work it and hands its result back. */
    static Activity answer(Activity from, java.util.function.Consumer<Activity> act) throws Exception {
        // Takes the next started activity, so each call consumes one. Two calls in a row answer
        // two activities in turn.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The class is resolved from the intent's component name, so any started activity type can
        // be built.
        Activity to = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        act.accept(to);
        // act must leave the activity finishing, since a result is only handed back after that.
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        return to;
    }

    /**
     * Counts log lines exactly equal to line, so a path followed by a query string counts as a
     * different line.
     */
    static int count(String line) {
        return (int) PaymentServer.log().stream().filter(line::equals).count();
    }

    @Test
    public void missingAppIsDownloadedThenStartedWithItsParameters() throws Exception {
        int downloads = count(APK);
        PaySdkActivity pay = launch(new Intent().putExtra("Count", 2).putExtra("Param0", "a").putExtra("Param1", "b"));
        assertEquals(downloads + 1, count(APK));
        // The download progress dialog is found by its max of 100 and must be closed by the time
        // the app has started.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 100).findFirst().get();
        assertFalse(progress.isShowing());
        Intent main = shadowOf(pay).peekNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("code1", main.getStringExtra("AuthCode"));
        assertTrue(main.getBooleanExtra("isTest", false));
        assertEquals("1.2(3)", main.getStringExtra("Ver"));
        assertEquals("b", main.getStringExtra("Param1"));
        // 付款 App 回傳結果後，class loader 換回原始的
        answer(pay, a -> a.findViewById(android.R.id.button1).performClick());
        assertSame(PluginApplication.class.getClassLoader(), pay.getApplication().getClassLoader());
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The JSON under resultKey must carry payResult 0 after button1 in the payment app.
        assertEquals("0", new org.json.JSONObject(shadowOf(pay).getResultIntent()
                .getStringExtra(PaySdkConstants.resultKey)).getString("payResult"));
    }

    @Test
    public void presentAppIsVersionCheckedAndANewerOneDownloaded() throws Exception {
        // The first launch leaves the app file in place, and its bytes are kept to compare with a
        // later download.
        java.nio.file.Path apk = new java.io.File(launch(new Intent()).getFilesDir(), "PaymentApp.apk").toPath();
        byte[] old = java.nio.file.Files.readAllBytes(apk);
        int downloads = count(APK), checks = count(VER);
        // A second launch at the same version performs one more check and no download.
        launch(new Intent());
        assertEquals(checks + 1, count(VER));
        assertEquals(downloads, count(APK));
        // With the server reporting 3, above the default 2, the next launch downloads again and
        // the stored file changes.
        ReflectionHelpers.setStaticField(PaymentServer.class, "versionCode", 3);
        try {
            launch(new Intent());
            assertEquals(checks + 2, count(VER));
            assertEquals(downloads + 1, count(APK));
            assertFalse(java.util.Arrays.equals(old, java.nio.file.Files.readAllBytes(apk)));
        } finally {
            ReflectionHelpers.setStaticField(PaymentServer.class, "versionCode", 2);
        }
    }

    @Test
    public void fetchSendsItsParameters() throws Exception {
        PaymentServer.start();
        ContentValues values = new ContentValues();
        values.put("AuthCode", "code1");
        // fetchLogged returns the response body, here the version code 2, and the request is
        // logged with AuthCode as a query parameter.
        assertEquals("2", HttpFetcher.fetchLogged("https://" + VER, values));
        assertEquals(1, count(VER + "?AuthCode=code1"));
    }

    @Test
    public void downloadOrVersionCheckFailureShowsItsMessageAndCloses() throws Exception {
        launch(new Intent());
        // Version 0 makes the version check fail, so the activity shows a toast and finishes.
        ReflectionHelpers.setStaticField(PaymentServer.class, "versionCode", 0);
        try {
            PaySdkActivity pay = launch(new Intent());
            assertTrue(pay.isFinishing());
            assertEquals("CheckVersion_API Error", ShadowToast.getTextOfLatestToast());
            // With the app file deleted, the next launch must download it. That download fails
            // with an alert whose message starts with (404), and the alert's negative button
            // closes the activity.
            new java.io.File(pay.getFilesDir(), "PaymentApp.apk").delete();
            pay = launch(new Intent());
            AlertDialog failure = shownAlert();
            assertTrue(shadowOf(failure).getMessage().toString().startsWith("(404)"));
            failure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // idle runs the finish the button posted.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pay.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(PaymentServer.class, "versionCode", 2);
        }
    }

    @Test
    public void cancelledAppReturnsPackageTagOrNothing() throws Exception {
        PaySdkActivity pay = launch(new Intent());
        // Finishing the app without a result leaves PaySdkActivity with no result intent.
        answer(pay, Activity::finish);
        assertTrue(pay.isFinishing());
        assertNull(shadowOf(pay).getResultIntent());
        ((PluginApplication) pay.getApplication()).packageTag = "{\"returnCode\":\"1\",\"payResult\":\"3\"}";
        PaySdkActivity tagged = launch(new Intent());
        answer(tagged, Activity::finish);
        assertEquals(Activity.RESULT_OK, shadowOf(tagged).getResultCode());
        assertEquals("{\"returnCode\":\"1\",\"payResult\":\"3\"}", shadowOf(tagged).getResultIntent().getStringExtra(PaySdkConstants.resultKey));
        assertNull(((PluginApplication) pay.getApplication()).packageTag);
    }

    @Test
    public void webPaymentShowsSuccessOrFailMessageAndReturnsTheResult() throws Exception {
        PaySdkActivity pay = launch(new Intent());
        // button2 in the payment app sends PaySdkActivity to the web page, whose URL carries the
        // auth code.
        answer(pay, a -> a.findViewById(android.R.id.button2).performClick());
        assertEquals("https://testapi.payment.example/MyBillingPay/Web?AuthCode=code1", PaySdkActivity.url);
        String paid = "{\"returnCode\":\"1\",\"payResult\":\"3\"}";
        answer(pay, a -> {
            // The text after the JSON is dropped: the result handed back equals paid without the
            // trailing characters.
            a.setResult(Activity.RESULT_OK, new Intent().putExtra("PaySdkResult", paid + "***"));
            a.finish();
        });
        AlertDialog dialog = shownAlert();
        assertEquals("付款成功", shadowOf(dialog).getMessage());
        assertEquals(paid, shadowOf(pay).getResultIntent().getStringExtra(PaySdkConstants.resultKey));
        // The success alert must be confirmed before the activity finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());

        pay = launch(new Intent());
        answer(pay, a -> a.findViewById(android.R.id.button2).performClick());
        // A web activity that finishes with no result shows the failure message and leaves the
        // result cancelled.
        assertTrue(answer(pay, Activity::finish) instanceof PayWebActivity);
        assertEquals("付款失敗", shadowOf(shownAlert()).getMessage());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void iStyleOpensTheAppBillingScreen() throws Exception {
        PaySdkActivity pay = launch(new Intent());
        answer(pay, a -> a.findViewById(android.R.id.button2).performClick());
        // Result code 1 with an AuthCode JSON makes PaySdkActivity open the billing screen,
        // passing the JSON as Call_iStyle.
        answer(pay, a -> {
            a.setResult(1, new Intent().putExtra("PaySdkResult", "{\"AuthCode\":\"code1\"}"));
            a.finish();
        });
        waitUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent billing = shadowOf(pay).peekNextStartedActivityForResult().intent;
        assertEquals(BillingWebViewActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals("{\"AuthCode\":\"code1\"}", billing.getStringExtra("Call_iStyle"));
        // Confirming in the billing screen ends the run with RESULT_OK.
        answer(pay, a -> a.findViewById(android.R.id.button1).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
    }
}
