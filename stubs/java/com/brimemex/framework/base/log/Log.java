/*
 * Stand-in for the vendor framework's logger (outside code): a tagged logger over android.util.Log.
 */
package com.brimemex.framework.base.log;

public class Log {
    private final String mTag;

    private Log(String tag) {
        mTag = tag;
    }

    public static Log getLog(String tag) {
        return new Log(tag);
    }

    public void v(String message) {
        android.util.Log.v(mTag, String.valueOf(message));
    }

    public void d(String message) {
        android.util.Log.d(mTag, String.valueOf(message));
    }

    public void w(String message) {
        android.util.Log.w(mTag, String.valueOf(message));
    }

    public void e(String message) {
        android.util.Log.e(mTag, String.valueOf(message));
    }

    public void e(String message, Throwable throwable) {
        android.util.Log.e(mTag, String.valueOf(message), throwable);
    }
}
