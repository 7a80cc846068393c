/*
 * Writes to Android's log. error and info are always written; the debug calls are dropped unless
 * setDebug(true) was called.
 */
package com.evdavan.sdk.util;

import android.util.Log;

/**
 * The SDK's logger. debug, log and d are the debug level; info and error their own levels.
 */
public class LogUtil2 {
    /**
     * volatile, so a change made on one thread is seen by logging on any other thread.
     */
    private static volatile boolean sDebug;

    /** GameSystem.setDebugMode: the debug level is written only while it is on. */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void error(String tag, String msg) {
        // String.valueOf writes a null message as the text "null" instead of passing null to Log.
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }
}
