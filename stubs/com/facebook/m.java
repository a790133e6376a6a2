/*
 * Stand-in for the Facebook SDK's start state (obfuscated com.facebook.m): v() = the SDK is
 * initialised. The stand-in needs no app id or server, so it counts as started once loaded.
 */
package com.facebook;

public class m {

    private static boolean sdkInitialized = true;

    public static boolean v() {
        return sdkInitialized;
    }
}
