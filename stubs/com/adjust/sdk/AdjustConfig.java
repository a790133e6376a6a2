/*
 * Stand-in for the Adjust SDK's start settings, com.adjust.sdk.AdjustConfig (see Adjust).
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    final String appToken;
    private final String environment;
    private long[] appSecret;
    private LogLevel logLevel = LogLevel.INFO;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[] {secretId, info1, info2, info3, info4};
    }

    /**
     * Only kept for toString in this stub; the Adjust SDK uses it to set its own log output.
     */
    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public String toString() {
        return "token=" + appToken + " environment=" + environment
                + " secret=" + java.util.Arrays.toString(appSecret) + " logLevel=" + logLevel;
    }
}
