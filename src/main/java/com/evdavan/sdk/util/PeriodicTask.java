/*
 * Runs a one-shot timer on the main looper for subclasses that implement onTimeUp.
 */
package com.evdavan.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts one period (two minutes, the life of a scanned login code) from start() and then calls
 * onTimeUp() on the UI thread. stop() cancels a count that has not ended; start() restarts it.
 */
public abstract class PeriodicTask {
    /**
     * 2 × 60 × 1000 = 120000 ms.
     */
    private static final long PERIOD_MILLIS = 2 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeUp = new Runnable() {
        @Override
        public void run() {
            onTimeUp();
        }
    };

    public abstract void onTimeUp();

    public void start() {
        // Removing first means that two start calls leave only one pending callback, timed from
        // the last call.
        mHandler.removeCallbacks(mTimeUp);
        mHandler.postDelayed(mTimeUp, PERIOD_MILLIS);
    }

    public void stop() {
        mHandler.removeCallbacks(mTimeUp);
    }
}
