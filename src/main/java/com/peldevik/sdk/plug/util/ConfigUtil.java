/*
 * Saves the switch config's service URL and type into a private SharedPreferences file and reads
 * each back, with defaults that stand for nothing saved yet.
 */
package com.peldevik.sdk.plug.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldevik.sdk.plug.switchconfig.SwitchConfig;

/**
 * Keeps what the checked switch config says: the customer-service URL and its switch type
 * (type 1 turns the voice entry on). An empty URL means the plug-in is not initialised.
 */
public class ConfigUtil {
    private static final String PREFS_NAME = "plug_switch_config";
    private static final String KEY_SERVICE_URL = "customerUrl";
    private static final String KEY_TYPE = "type";

    /**
     * apply() writes to disk in the background but updates the in-memory prefs at once, so reads
     * right after see the new values.
     */
    public static void saveConfig(Context context, SwitchConfig config) {
        getPrefs(context).edit()
                .putString(KEY_SERVICE_URL, config.getCustomerUrl())
                .putInt(KEY_TYPE, config.getType())
                .apply();
    }

    public static String getServiceUrl(Context context) {
        // Gives "" until saveConfig has run.
        return getPrefs(context).getString(KEY_SERVICE_URL, "");
    }

    public static boolean isYYVoiceEnabled(Context context) {
        // The type defaults to 0, so before any save this is false; any other stored type, such as
        // 2, is false as well.
        return getPrefs(context).getInt(KEY_TYPE, 0) == 1;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
