/*
 * Stand-in for Umeng analytics' error reports (outside code). It uploads nothing: it keeps each
 * report in memory and logs it, so that a run or test can read what the code reported.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    private static final List<String> ERRORS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Umeng's reportError uploads the report; this one only logs and keeps it.
     */
    public static void reportError(Context context, String error) {
        Log.d("MobclickAgent", "reportError " + error);
        ERRORS.add(error);
    }

    /** The reports so far, oldest first. */
    public static List<String> errors() {
        synchronized (ERRORS) {
            return new ArrayList<>(ERRORS);
        }
    }
}
