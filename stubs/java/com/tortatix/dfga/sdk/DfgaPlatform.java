/*
 * Stand-in for the DFGA analytics uploader (outside code). It uploads nothing: it keeps each event in
 * memory, in order, and logs it, so that a run or test can read what the code reported.
 */
package com.tortatix.dfga.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DfgaPlatform {
    private static final String TAG = "DfgaPlatform";
    private static final DfgaPlatform INSTANCE = new DfgaPlatform();

    /** One recorded event: its name and data. */
    public static final class Event {
        public final String name;
        public final Map<String, String> data;

        Event(String name, Map<String, String> data) {
            this.name = name;
            this.data = data == null ? Collections.<String, String>emptyMap() : new HashMap<>(data);
        }
    }

    private final List<Event> mEvents = Collections.synchronizedList(new ArrayList<Event>());

    public static DfgaPlatform getInstance() {
        return INSTANCE;
    }

    public void initAppInfo(Context context, int taskId, int appId, int channelId, String sdkVersion) {
        Log.d(TAG, "initAppInfo task=" + taskId + " app=" + appId + " channel=" + channelId + " sdk=" + sdkVersion);
    }

    public void uploadEvent(Context context, int taskId, String eventName, Map<String, String> data) {
        Log.d(TAG, "event " + eventName + " " + data);
        mEvents.add(new Event(eventName, data));
    }

    public void uploadNetError(Context context, int taskId, String url, String httpCode, String costTime,
                               String netLib, String extra, Map<String, String> data) {
        Log.d(TAG, "net error " + url + " code=" + httpCode + " cost=" + costTime + " lib=" + netLib);
        Map<String, String> all = new HashMap<>();
        if (data != null) {
            all.putAll(data);
        }
        all.put("url", url);
        all.put("httpCode", httpCode);
        mEvents.add(new Event("netError", all));
    }

    /** The events recorded so far, oldest first. */
    public List<Event> events() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }
}
