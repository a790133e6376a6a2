/*
 * Stand-in for the Facebook SDK's start state (com.facebook.FacebookSdk): isInitialized() = the SDK
 * is initialised. The stand-in needs no app id or server, so it counts as started once loaded.
 */
package com.facebook;

public class FacebookSdk {

    private static boolean sdkInitialized = true;

    public static boolean isInitialized() {
        return sdkInitialized;
    }
}
