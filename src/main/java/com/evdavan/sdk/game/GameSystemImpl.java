/*
 * Keeps the SDK's full-screen and charge-info flags in one private preferences file and follows
 * the game activity's lifecycle to manage the float view. Resume and window attach show the float
 * view only while an account is stored and the activity's class was not marked hidden; pause hides
 * it and destroy removes it. The hidden set lives only in this object's memory: it is lost with
 * the object and entries are never removed.
 */
package com.evdavan.sdk.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.FloatViewController;
import com.evdavan.sdk.util.LogUtil2;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Settings of the SDK (kept in SharedPreferences) and the game activity's lifecycle, which shows
 * the float view while an account is logged in.
 */
public class GameSystemImpl implements GameSystem {

    private static final String TAG = "GameSystemImpl";
    private static final String PREFERENCES = "evdavan_preference_system";

    /** Activities on which the game asked to hide the float view. */
    private final Set<String> mHiddenActivities = new HashSet<String>();

    public GameSystemImpl() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public void setHideFloatView(Activity hideFloatViewActivity, String hideFlag, boolean isZoomEnable) {
        // The class is recorded before hiding so that later onResume and onAttachedToWindow calls
        // keep it hidden.
        mHiddenActivities.add(hideFloatViewActivity.getClass().getName());
        FloatViewController.hideFloatView(hideFloatViewActivity);
    }

    @Override
    public void setFullScreen(Context context, boolean isFullScreen) {
        prefs(context).edit().putBoolean("full_screen", isFullScreen).commit();
    }

    @Override
    public boolean isFullScreen(Context context) {
        // false until setFullScreen has stored a value.
        return prefs(context).getBoolean("full_screen", false);
    }

    @Override
    public void setDebugMode(Context context, boolean isDebug) {
        // Only switches logging; nothing is stored, so the setting does not outlive the process.
        LogUtil2.setDebug(isDebug);
    }

    @Override
    public void onCreate(String activityName) {
        LogUtil2.debug(TAG, "onCreate " + activityName);
    }

    @Override
    public void onResume(Activity activity, String activityName) {
        showFloatView(activity);
    }

    @Override
    public void onPause(Activity activity, String activityName) {
        FloatViewController.hideFloatView(activity);
    }

    @Override
    public void onAttachedToWindow(Activity activity, String activityName) {
        showFloatView(activity);
    }

    private void showFloatView(Activity activity) {
        if (CorePlatform.getInstance().getAccount(activity) != null
                && !mHiddenActivities.contains(activity.getClass().getName())) {
            FloatViewController.startFloatView(activity);
        }
    }

    @Override
    public void onDestroy(String activityName) {
        LogUtil2.debug(TAG, "onDestroy " + activityName);
        // Removes the float view whichever activity name is given.
        FloatViewController.removeFloatView();
    }

    /** ANDROID_ID, or the id AccountApi made once and sends when the device has none. */
    @Override
    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to a random UUID saved in "evdavan_device", so
        // later calls return the same value until the app's data is cleared.
        if (id == null || id.length() == 0) {
            SharedPreferences device = context.getSharedPreferences("evdavan_device", Context.MODE_PRIVATE);
            id = device.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                device.edit().putString("device_id", id).commit();
            }
        }
        return id;
    }

    @Override
    public void hidePersonChargeInfo(Context context, boolean hidePersonChargeInfo) {
        prefs(context).edit().putBoolean("hide_person_charge_info", hidePersonChargeInfo).commit();
    }

    @Override
    public boolean isHidePersonChargeInfo(Context context) {
        // false until hidePersonChargeInfo has stored a value.
        return prefs(context).getBoolean("hide_person_charge_info", false);
    }
}
