/*
 * Stand-in for the vendor framework's device helper (outside code): one random id per install, kept
 * in SharedPreferences, serves as the device UUID and the analytics udid. This host has no advertising
 * id (OAID) service, so the OAID is empty, as on a phone without one.
 */
package com.brimemex.framework.base.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {
    private static final String PREFS = "framework_device";
    private static final String KEY_UUID = "uuid";

    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public static String getDfgaUdid(Context context) {
        return getDeviceUUID(context);
    }

    public static String getMiitOAID(Context context) {
        return "";
    }
}
