/*
 * Stand-in for the payment SDK's analytics agent (outside code). It sends nothing: it keeps each
 * event in memory, in order, and logs it, so that a run or test can read what the code reported.
 */
package com.evdavan.pay.statistics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsAgent {
    private static final String TAG = "StatisticsAgent";
    private static final StatisticsAgent INSTANCE = new StatisticsAgent();
    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    /** One recorded event: its name and parameters. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params == null ? Collections.<String, String>emptyMap() : new HashMap<>(params);
        }
    }

    public static StatisticsAgent getInstance() {
        return INSTANCE;
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.d(TAG, "event " + event + " " + params);
        EVENTS.add(new Event(event, params));
    }

    public static void trackEvent(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    /** The events recorded so far, oldest first. */
    public static List<Event> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
