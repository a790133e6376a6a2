/*
 * Runs a whole payment from the game activity under Robolectric, against SdkServer and
 * PaymentServer. It registers and logs in a user, then pays twice through the SDK's pay selection
 * and the payment screen. The first run ends cancelled. The second, run after MainActivity's
 * static paid flag is set, ends paid. Each run is checked through the server logs and the result
 * the engine side records. payByMyCard moves the chain of activities along by hand, because
 * Robolectric only records started activities, and it uses waitUntil and answer from
 * PaySdkActivityTest.
 */
package app.payment;

import static app.payment.PaySdkActivityTest.answer;
import static app.payment.PaySdkActivityTest.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common.Constant;
import com.teco.kp.R;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.EngineCalls;
import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import paymentserver.PaymentServer;
import sdkserver.SdkServer;
import soft_world.mycard.paymentapp.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MyCardPayTest {

    /**
     * Set before payByMyCard is called, which starts its payment from this activity.
     */
    private AppActivity game;

    /** The game pays by MyCard; returns the auth code the payment screen was opened with. */
    private String payByMyCard() throws Exception {
        // Cleared so the next started activity read below is the one this pay call starts, not one
        // left over from login.
        shadowOf(game.getApplication()).clearNextStartedActivities();
        // The order id uses System.nanoTime, so the two runs send different ids.
        HcSdk.pay("gem60", "60 Gems", "G" + System.nanoTime(), "cb");
        Intent start = shadowOf(game).getNextStartedActivityForResult().intent;
        // The recorded intent is replayed into a TransparencyActivity built here, since nothing
        // else launches it.
        ActivityController<TransparencyActivity> sdk = Robolectric.buildActivity(TransparencyActivity.class, start).setup();
        waitUntil(() -> sdk.get().paySelectDialog != null && sdk.get().paySelectDialog.getDialog() != null);
        sdk.get().paySelectDialog.getDialog().findViewById(R.id.btn_mycard).performClick();
        waitUntil(() -> shadowOf(sdk.get()).peekNextStartedActivityForResult() != null);
        Intent launch = shadowOf(sdk.get()).getNextStartedActivityForResult().intent;
        assertEquals(PaySdkActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("isTest", false)); // settings: mycard_sandbox
        PaySdkActivity pay = Robolectric.buildActivity(PaySdkActivity.class, launch).setup().get();
        waitUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        // Waits for PaySdkActivity to start the payment app, then clicks button1 in it and returns
        // that result to PaySdkActivity.
        answer(pay, a -> a.findViewById(android.R.id.button1).performClick());
        assertTrue(pay.isFinishing());
        // Hands the payment screen's result back to the SDK activity, which reports to the game,
        // then destroys it before the next run.
        shadowOf(sdk.get()).receiveResult(launch, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        sdk.destroy();
        return launch.getStringExtra("AuthCode");
    }

    @Test
    public void payByMyCardFromTheGame() throws Exception {
        SdkServer.start();
        PaymentServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Registration answers asynchronously from SdkServer, so the test waits for the login flag
        // before paying.
        LoginManager.getInstance().startUserReg(game, "mycard01", "abc12345", Constant.MCH_USER_TYPE_USER);
        waitUntil(() -> HcplayApiFactory.getInstance().isLogin());
        // Drops calls recorded during login, so await sees only the payment results.
        EngineCalls.clear();

        String authCode = payByMyCard();
        // The auth code in the launch intent must match one SdkServer logged as generated for this
        // payment.
        assertTrue(SdkServer.log().stream().anyMatch(l -> l.contains("Paycheck/generate") && l.contains(authCode)));
        assertTrue(PaymentServer.log().contains("api.payment.example/ApkBeta/PaymentApp.apk"));
        assertEquals("onPayResult[-1, -5, 支付已取消]", EngineCalls.await("onPayResult"));

        // Sets the payment app's static flag so the second run reports success.
        ReflectionHelpers.setStaticField(MainActivity.class, "paid", true);
        String paidCode = payByMyCard();
        assertTrue(PaymentServer.log().contains("testapi.payment.example/MyBillingPaySDKAuthApi/Ver"));
        assertEquals("onPayResult[1, 0, ]", EngineCalls.await("onPayResult"));
        // Polled with waitUntil because the SDK's order check reaches SdkServer after the game has
        // been told the result.
        waitUntil(() -> SdkServer.log().stream().anyMatch(l -> l.contains("check_mycard") && l.contains(paidCode)));
    }
}
