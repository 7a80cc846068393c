/*
 * Writes info and error messages under one tag, each only while the shared showLog flag is on.
 */
package com.tortatix.push.util;

import android.util.Log;

/**
 * 推送日志，由 PushAgent.setShowLog 打开或关闭
 */
public class Logger {
    private static final String TAG = "PushSDK";
    /**
     * On by default; volatile so a change made on one thread is seen by the next log call on any
     * other.
     */
    private static volatile boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void info(String msg) {
        if (showLog) {
            Log.i(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (showLog) {
            Log.e(TAG, msg);
        }
    }
}
