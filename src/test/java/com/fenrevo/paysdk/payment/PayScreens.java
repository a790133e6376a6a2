package com.fenrevo.paysdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevo.open.Game;
import com.fenrevo.open.HcplaySettings;
import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common.Constant;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.EngineCalls;
import org.cocos2dx.lua.hcsdk.HcSdk;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Test helper: the game started and logged in against the SDK server stand-in, the pay screens it
 * opens, and the engine's answers. One test a class: the SDK keeps the first game in singletons.
 */
final class PayScreens {
    static AppActivity game;
    static TransparencyActivity sdk;
    private static ActivityController<TransparencyActivity> sdkController;

    private PayScreens() {
    }

    static void startLoggedIn() throws Exception {
        game = Game.start();
        HcSdk.login();
        open(game);
        LoginManager.getInstance().startUserReg(sdk, "payer01", "payPw123", Constant.MCH_USER_TYPE_USER);
        assertTrue(EngineCalls.await("onLoginResult").startsWith("onLoginResult[1"));
        close();
    }

    /** Sets what HcplaySettings reads as the pay list. */
    static void payWays(Object... ways) {
        JSONArray list = HcplaySettings.getInstance().getPayShowList(game);
        while (list.length() > 0) list.remove(0);
        for (Object way : ways) list.put(way);
    }

    /** Flips a stand-in's private static "paid" (only tests may). */
    static void setPaid(Class<?> store, boolean paid) throws Exception {
        java.lang.reflect.Field f = store.getDeclaredField("paid");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }

    /** The game asks to pay and the SDK's pay screen opens. */
    static void pay(String productId) throws Exception {
        HcSdk.pay(productId, "Gems", "G-" + productId, "cb");
        open(game);
    }

    static DialogFragment paySelect() {
        idle();
        return (DialogFragment) sdk.getFragmentManager().findFragmentByTag("PaySelectDialog");
    }

    /** The Google Play purchase screen the pay screen opened shows the product; its button ends it. */
    static void buy(String shows) throws Exception {
        ViewGroup flow = (ViewGroup) content(open(sdk));
        assertEquals("Google Play: " + shows, ((TextView) flow.getChildAt(0)).getText().toString());
        flow.getChildAt(1).performClick();
    }

    static View content(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Starts the activity that `from` started, once it has (HTTP answers may come first). */
    @SuppressWarnings("unchecked")
    static Activity open(Activity from) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (c.get() instanceof TransparencyActivity) {
            sdkController = (ActivityController<TransparencyActivity>) c;
            sdk = sdkController.get();
        }
        idle();
        return c.get();
    }

    /** Destroys the pay screen (finished by the SDK, or by the user leaving it). */
    static void close() {
        idle();
        if (!sdk.isFinishing()) sdk.finish();
        sdkController.pause().stop().destroy();
        assertNull(TransparencyActivity.currentInstance);
    }

    static void idle() {
        Game.idle();
    }

    static void until(BooleanSupplier cond) throws InterruptedException {
        Game.until(cond);
    }
}
