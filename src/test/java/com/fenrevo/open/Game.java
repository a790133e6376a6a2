package com.fenrevo.open;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenrevo.paysdk.activity.LoginManager;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.common2.PermissionHelper;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.EngineCalls;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Test helper: the game started against the SDK server stand-in, and the SDK screens it opens. */
public final class Game {
    public static AppActivity game;
    public static ActivityController<TransparencyActivity> sdk;

    private Game() {
    }

    /** Starts the game (storage permission granted, as asked at start) and waits for its start request. */
    public static AppActivity start() throws Exception {
        SdkServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        long end = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > end);
        return game;
    }

    /** The intent the game last started, opened as the system would; null if none. */
    public static TransparencyActivity openSdk() {
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null) return null;
        sdk = Robolectric.buildActivity(TransparencyActivity.class, intent).setup();
        idle();
        return sdk.get();
    }

    /** Destroys the SDK screen once it has finished itself. */
    public static void closeSdk() {
        idle();
        if (sdk.get().isFinishing()) sdk.pause().stop().destroy();
    }

    /** Registers and logs in a new account on the open SDK screen; returns the engine's login call. */
    public static String register(String account, String password) throws Exception {
        LoginManager.getInstance().startUserReg(sdk.get(), account, password, Constant.MCH_USER_TYPE_USER);
        return EngineCalls.await("onLoginResult");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (HTTP answers arrive there) until cond holds, at most 10 s. */
    public static void until(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        do {
            idle();
            Thread.sleep(20);
        } while (!cond.getAsBoolean() && System.currentTimeMillis() < end);
        idle();
    }
}
