/*
 * Holds the SDK version string that HcplayUtils.getSDKVersion returns.
 */
package com.fenrevo.paysdk.config;

/**
 * SDK版本
 */
public class BuildInfo {
    public static final String version = "1.0.0";
}
