/*
 * Records each engine callback the Java side makes as text into one shared queue; for example,
 * onPayResult with 1, 0 and an empty message becomes "onPayResult[1, 0, ]". The nested classes are
 * Robolectric shadows that replace static native methods of HcSdk, AppActivity, DeviceInfo and
 * BaseSdk with calls to record. Tests read the queue through await, which also runs the main
 * looper so work posted there can produce the awaited calls.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lua.base.BaseSdk;
import org.cocos2dx.lua.base.DeviceInfo;
import org.cocos2dx.lua.hcsdk.HcSdk;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test stand-in for the engine's native side: each native method the game's Java side calls is
 * recorded here as "name[arg, ...]" (registered for every test in robolectric.properties).
 */
public final class EngineCalls {

    /**
     * Unbounded and thread-safe, so record can run on any thread while await polls on the test
     * thread; unread entries stay queued until clear or a later await.
     */
    private static final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    private EngineCalls() {
    }

    static void record(String name, Object... args) {
        calls.add(name + Arrays.toString(args));
    }

    /**
     * The next recorded call whose text starts with prefix, letting the main looper run meanwhile
     * (HTTP answers arrive there); null after about 10 s without one. Call it on the test thread.
     */
    public static String await(String prefix) throws InterruptedException {
        // 500 rounds of 20 ms sleep make up the 10 s limit; time spent idling the looper is not
        // counted, so the real wait can be longer.
        for (int waited = 0; waited < 10_000; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            // Calls that don't match the prefix are taken off the queue and dropped, so a later
            // await cannot see them.
            for (String call; (call = calls.poll()) != null; ) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    public static void clear() {
        calls.clear();
    }

    @Implements(HcSdk.class)
    public static class ShadowHcSdk {
        @Implementation
        protected static void onLoginResult(int code, String openId, String token, String account, int type) {
            record("onLoginResult", code, openId, token, account, type);
        }

        @Implementation
        protected static void onLogoutResult(int code, int codeInner) {
            record("onLogoutResult", code, codeInner);
        }

        @Implementation
        protected static void onPayResult(int code, int codeInner, String error) {
            record("onPayResult", code, codeInner, error);
        }
    }

    @Implements(AppActivity.class)
    public static class ShadowAppActivity extends ShadowActivity {
        @Implementation
        protected static void nativePause() {
            record("nativePause");
        }

        @Implementation
        protected static void nativeStart() {
            record("nativeStart");
        }

        @Implementation
        protected static void onWalkUp() {
            record("onWalkUp");
        }
    }

    @Implements(DeviceInfo.class)
    public static class ShadowDeviceInfo {
        @Implementation
        protected static void onMemoryInfo(boolean lowMemory, long availMem, long totalMem) {
            record("onMemoryInfo", lowMemory, availMem, totalMem);
        }
    }

    @Implements(BaseSdk.class)
    public static class ShadowBaseSdk {
        @Implementation
        protected static void onBackKeyboard() {
            record("onBackKeyboard");
        }
    }
}
