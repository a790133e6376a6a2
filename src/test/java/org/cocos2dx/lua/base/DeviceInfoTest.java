/*
 * Starts the game activity under Robolectric, sets device facts in the shadows of the telephony,
 * package, connectivity and activity services, and checks that the static DeviceInfo getters
 * return the same facts. The network part takes one connectivity shadow from no network, through
 * Wi-Fi, to each mobile generation. The memory part checks the engine call recorded by EngineCalls
 * rather than a return value. The CPU serial and the process name are compared with the host
 * machine, because the test runs in the host JVM.
 */
package org.cocos2dx.lua.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.EngineCalls;
import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;

/** The device facts the game reads through DeviceInfo. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceFactsReachTheGame() throws Exception {
        // Granted before the activity is built, so the game starts with both permissions already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Set after the activity is built; the serial and vendor id checks below expect this same
        // value.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");

        assertEquals("Android", DeviceInfo.getSystemName());
        // Expected as the release string followed by the API level in parentheses, which this test
        // fixes at 35.
        assertEquals(Build.VERSION.RELEASE + "(35)", DeviceInfo.getSystemVersion());
        assertEquals(Build.MODEL, DeviceInfo.getModel());
        assertEquals(Build.MANUFACTURER, DeviceInfo.getManufacturer());
        assertEquals("358240051111110", DeviceInfo.getSerial());
        // the vendor id ends with the device UUID the SDK keeps too
        assertEquals("358240051111110" + HcSdk.getDeviceId(), DeviceInfo.getIdentifierForVendor());
        assertEquals("com.teco.kp", DeviceInfo.getPackageName());
        assertEquals("1.0", DeviceInfo.getPackageVersion());

        Signature cert = new Signature("3082016a30820113a003020102");
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo("com.teco.kp").signatures = new Signature[] {cert};
        // "SHA" is the JCA alias for SHA-1, so the expected hash is the SHA-1 of the signature
        // bytes just installed.
        byte[] sha1 = MessageDigest.getInstance("SHA").digest(cert.toByteArray());
        // Base64 of that digest with a trailing line break: 20 digest bytes give 28 characters,
        // then the newline.
        assertEquals(Base64.getEncoder().encodeToString(sha1) + "\n", DeviceInfo.getKeyHash());

        ShadowConnectivityManager net = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
        // No active network at all must map to the NONE constant.
        net.setActiveNetworkInfo(null);
        assertEquals(DeviceInfo.NETWORN_NONE, DeviceInfo.getNetWorkStatus());
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        net.setActiveNetworkInfo(wifi);
        assertEquals(DeviceInfo.NETWORN_WIFI, DeviceInfo.getNetWorkStatus());
        // Wi-Fi stays registered but disconnected during the mobile cases, which are then expected
        // to report by mobile subtype alone.
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED));
        // Each row pairs a telephony subtype with the generation constant expected for it; for
        // example, LTE gives 4G.
        int[][] mobile = {
                {TelephonyManager.NETWORK_TYPE_EDGE, DeviceInfo.NETWORN_2G},
                {TelephonyManager.NETWORK_TYPE_HSPAP, DeviceInfo.NETWORN_3G},
                {TelephonyManager.NETWORK_TYPE_LTE, DeviceInfo.NETWORN_4G},
                {TelephonyManager.NETWORK_TYPE_NR, DeviceInfo.NETWORN_5G},
        };
        for (int[] m : mobile) {
            // The helper below still gives CONNECTING a CONNECTED detailed state, so each row
            // tests the subtype mapping, not the state.
            NetworkInfo info = network(ConnectivityManager.TYPE_MOBILE, m[0], NetworkInfo.State.CONNECTING);
            net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
            net.setActiveNetworkInfo(info);
            assertEquals("subtype " + m[0], m[1], DeviceInfo.getNetWorkStatus());
        }

        // The expected serial comes from the host's /proc/cpuinfo: the text after the colon on the
        // last line containing "Serial", or empty if no line has it.
        String serial = "";
        for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
            if (line.contains("Serial")) {
                serial = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        assertEquals(serial, DeviceInfo.getCpuSerial());
        // The process id of the running test JVM should resolve to a name containing "java", while
        // -1 names no process and must give null.
        assertTrue(DeviceInfo.getProcessName((int) ProcessHandle.current().pid()).contains("java"));
        assertNull(DeviceInfo.getProcessName(-1));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 << 20 is 536870912 bytes (512 MiB) and 2 << 30 is 2147483648 bytes (2 GiB), the two
        // numbers in the expected call.
        memory.availMem = 512L << 20;
        memory.totalMem = 2L << 30;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        DeviceInfo.getMemoryInfo();
        // The result is checked as the onMemoryInfo engine call, whose first value, false, matches
        // the lowMemory field left unset above.
        assertEquals("onMemoryInfo[false, 536870912, 2147483648]", EngineCalls.await("onMemoryInfo"));
    }

    private static NetworkInfo network(int type, int subtype, NetworkInfo.State state) {
        // Any state but DISCONNECTED gets the CONNECTED detailed state, and the fourth argument
        // marks the network as available.
        NetworkInfo.DetailedState detail = state == NetworkInfo.State.DISCONNECTED
                ? NetworkInfo.DetailedState.DISCONNECTED : NetworkInfo.DetailedState.CONNECTED;
        return ShadowNetworkInfo.newInstance(detail, type, subtype, true, state);
    }
}
