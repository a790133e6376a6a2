/*
 * Stand-in for the Adjust SDK (ad attribution), com.adjust.sdk.Adjust: onCreate(config) and
 * trackEvent(event). Nothing is sent anywhere; each call is written to the log under the tag
 * "Adjust" exactly as given, so it can be seen there.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "onCreate " + adjustConfig);
    }

    /** Events before onCreate are dropped, as the SDK is not started yet. */
    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e("Adjust", "not started, event dropped: " + event);
            return;
        }
        Log.i("Adjust", "trackEvent " + event + " app " + config.appToken);
    }
}
