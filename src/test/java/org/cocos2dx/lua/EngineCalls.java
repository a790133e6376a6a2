package org.cocos2dx.lua;

import org.cocos2dx.lua.base.BaseSdk;
import org.cocos2dx.lua.base.DeviceInfo;
import org.cocos2dx.lua.hcsdk.HcSdk;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test stand-in for the engine's native side: each native method the game's Java side calls is
 * recorded here as "name[arg, ...]" (registered for every test in robolectric.properties).
 */
public final class EngineCalls {

    private static final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    private EngineCalls() {
    }

    static void record(String name, Object... args) {
        calls.add(name + Arrays.toString(args));
    }

    /** The next recorded call whose text starts with prefix, waiting up to 10 s; null if none. */
    public static String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        for (long left = 10_000; left > 0; left = end - System.currentTimeMillis()) {
            String call = calls.poll(left, TimeUnit.MILLISECONDS);
            if (call != null && call.startsWith(prefix)) {
                return call;
            }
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
