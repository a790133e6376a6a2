/*
 * Thin wrapper over android.util.Log where debug output is dropped unless setDebugMode(true) was
 * called, while info, warn and error always log. The one-letter methods forward to the long ones,
 * so d obeys the same gate.
 */
package com.fenrevo.paysdk.common2;

import android.util.Log;

/**
 * 日志：debug 级别只在调试模式下输出
 */
public class Logger {
    /**
     * false until setDebugMode is called.
     */
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void debug(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
