/*
 * A thin logging layer: each level first passes the tag and message to recordLog, which currently
 * does nothing, then writes through the framework Log instance for that tag. logcat skips
 * recordLog and always logs at debug level, so it stays outside whatever recordLog does.
 */
package com.brimemex.fatigue.util;

import com.brimemex.framework.base.log.Log;

public class LogUtil {
    /**
     * verbose日志
     *
     * @param tag     TAG
     * @param message 内容
     */
    public static void v(String tag, String message) {
        recordLog(tag, message);
        Log.getLog(tag).v(message);
    }

    /**
     * debug日志
     *
     * @param tag     TAG
     * @param message 内容
     */
    public static void d(String tag, String message) {
        recordLog(tag, message);
        Log.getLog(tag).d(message);
    }

    /**
     * warning日志
     *
     * @param tag     TAG
     * @param message 内容
     */
    public static void w(String tag, String message) {
        recordLog(tag, message);
        Log.getLog(tag).w(message);
    }

    /**
     * error日志
     *
     * @param tag     TAG
     * @param message 内容
     */
    public static void e(String tag, String message) {
        recordLog(tag, message);
        Log.getLog(tag).e(message);
    }

    /**
     * This overload passes the throwable to the framework logger, but recordLog still receives
     * only the message.
     */
    public static void e(String tag, String message, Throwable e) {
        recordLog(tag, message);
        Log.getLog(tag).e(message, e);
    }

    public static void logcat(String tag, String message) {
        Log.getLog(tag).d(message);
    }

    /**
     * 记录日志，当前为空实现
     *
     * @param tag     TAG
     * @param message 内容
     */
    public static void recordLog(String tag, String message) {

    }
}
