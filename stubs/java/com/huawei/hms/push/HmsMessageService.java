/*
 * Stand-in for the HMS messaging service (outside code, com.huawei.hms.push): the service HMS Core binds
 * through the action com.huawei.push.action.MESSAGING_EVENT to hand the app new tokens and messages.
 * Subclasses override the two hooks; the base does nothing with them.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned, so nothing can bind and call the two hooks, unlike the real
        // service, which HMS Core binds to deliver tokens and messages.
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
