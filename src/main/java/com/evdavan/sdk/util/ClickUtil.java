/*
 * Debounces clicks across the whole app with one shared timestamp, so a click on any view counts
 * against the next one.
 */
package com.evdavan.sdk.util;

import android.os.SystemClock;

public class ClickUtil {
    private static final long MIN_INTERVAL = 500L;
    /**
     * Starting at -500 lets the first click through even when elapsedRealtime is still below 500
     * just after boot.
     */
    private static long sLastClickTime = -MIN_INTERVAL;

    /**
     * True when the previous accepted click was less than 500 ms ago; such a click is dropped and
     * does not move the mark.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: clicks at 1000, 1300 and 1600 ms; 1000 is kept, 1300 is dropped, and 1600 is
        // kept because it is 600 ms after 1000.
        if (now - sLastClickTime < MIN_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
