/*
 * Stand-in for the HMS push message (outside code, com.huawei.hms.push): a message read from the Bundle
 * HMS Core delivers: "data" holds the data payload, and a "notification" Bundle (its text under
 * "body") the notification part, which data messages lack.
 */
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public String getData() {
        return mBundle.getString("data");
    }

    /** Null for a data message. */
    public Notification getNotification() {
        Bundle notification = mBundle.getBundle("notification");
        return notification == null ? null : new Notification(notification);
    }

    public static class Notification {
        private final Bundle mBundle;

        Notification(Bundle bundle) {
            mBundle = bundle;
        }

        public String getBody() {
            return mBundle.getString("body");
        }
    }
}
