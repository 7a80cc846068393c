/*
 * Stand-in for the payment SDK's analytics agent (outside code). It sends nothing: it logs each
 * event with its parameters.
 */
package com.evdavan.pay.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatisticsAgent {
    private static final String TAG = "StatisticsAgent";
    private static final StatisticsAgent INSTANCE = new StatisticsAgent();

    public static StatisticsAgent getInstance() {
        return INSTANCE;
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.d(TAG, "event " + event + " " + params);
    }

    public static void trackEvent(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }
}
