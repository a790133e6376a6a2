/*
 * Checks the device values HcSdk hands the game. The device id is in UUID form and stays the same,
 * even after DeviceIdentity's cached copy is cleared. Operator, OS, model, resolution and SDK
 * version must match what the Android device reports.
 */
package com.fenrevo.open;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fenrevo.paysdk.common2.DeviceIdentity;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.UUID;

/** The device values HcSdk gives the game. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void valuesFromTheDeviceAndStableDeviceId() throws Exception {
        Game.start();
        String id = HcSdk.getDeviceId();
        // Throws if the id is not in UUID form, which fails the test.
        UUID.fromString(id);
        assertEquals(id, HcSdk.getDeviceId());
        // after a restart the id comes back from the saved file
        Field uuid = DeviceIdentity.class.getDeclaredField("deviceUuid");
        uuid.setAccessible(true);
        // Clearing the static field makes getDeviceId find the id again instead of returning the
        // cached value.
        uuid.set(null, null);
        assertEquals(id, HcSdk.getDeviceId());

        shadowOf((TelephonyManager) Game.game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("KP Telecom");
        assertEquals("KP Telecom", HcSdk.getNetOperator());
        assertEquals("Android " + Build.VERSION.RELEASE, HcSdk.getOS());
        assertEquals(Build.MODEL, HcSdk.getPhoneModel());
        DisplayMetrics dm = Game.game.getResources().getDisplayMetrics();
        // Width, the letter x, then height, all in pixels from the app's display metrics.
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, HcSdk.getResolution());
        assertEquals("1.0.0", HcSdk.getSDKVersion());
    }
}
