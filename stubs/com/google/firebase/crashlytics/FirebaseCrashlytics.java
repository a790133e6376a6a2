/*
 * Stand-in for Firebase Crashlytics (crash reports), FirebaseCrashlytics: getInstance() and
 * recordException(Throwable). Nothing is uploaded; each non-fatal report is written to the log
 * under the tag "FirebaseCrashlytics" with its exception.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal: " + throwable, throwable);
    }
}
