/*
 * Stand-in for the channel SDK's (OneSDK) analytics (outside code). It uploads nothing: it keeps
 * each event (its name and role data) in memory, in order, and logs it, so that a run or test can
 * read what the game reported.
 */
package com.brimemex.onesdk.analytics;

import android.util.Log;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OneSDKAnalyticsAPI {
    private static final OneSDKAnalyticsAPI INSTANCE = new OneSDKAnalyticsAPI();

    /** One recorded event. */
    public static final class Event {
        public final String name;
        public final OneSDKUserInfo info;

        Event(String name, OneSDKUserInfo info) {
            this.name = name;
            this.info = info;
        }
    }

    private final List<Event> mEvents = Collections.synchronizedList(new ArrayList<Event>());

    public static OneSDKAnalyticsAPI getInstance() {
        return INSTANCE;
    }

    public void trackEventRoleLogin(OneSDKUserInfo info, String extra1, String extra2) {
        record("roleLogin", info);
    }

    public void trackEventRoleCreate(OneSDKUserInfo info, String extra1, String extra2) {
        record("roleCreate", info);
    }

    public void trackEventRoleUpdate(OneSDKUserInfo info) {
        record("roleUpdate", info);
    }

    private void record(String name, OneSDKUserInfo info) {
        Log.d("OneSDKAnalytics", name + " " + info);
        mEvents.add(new Event(name, info));
    }

    /** The events recorded so far, oldest first. */
    public List<Event> events() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }
}
