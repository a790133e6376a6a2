/*
 * Single shared instance that reports device and SDK details, using the last non-null activity
 * given to getInstance for the calls that need a Context.
 */
package com.fenrevo.open;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fenrevo.paysdk.common2.DeviceIdentity;
import com.fenrevo.paysdk.config.BuildInfo;

/**
 * 设备信息
 */
public class HcplayUtils {
    private static HcplayUtils instance = null;
    private Activity activity;

    public static HcplayUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new HcplayUtils();
        }
        // Passing null keeps the earlier activity, so later callers may pass null once one has
        // been set.
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    public String getDeviceNo() {
        return new DeviceIdentity(activity).getDeviceId();
    }

    public String getNetOperator() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty string when the telephony service is unavailable.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public String getOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getResolution() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Width comes first in the current orientation, for example "1080x2340" in portrait.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public String getSDKVersion() {
        return BuildInfo.version;
    }
}
