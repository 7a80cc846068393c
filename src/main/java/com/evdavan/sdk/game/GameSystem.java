/*
 * Declares the settings and activity-lifecycle hooks a game calls on the SDK. The lifecycle
 * methods take the activity, or its name, so the implementation can show, hide and remove the
 * float view as the game's screen changes.
 */
package com.evdavan.sdk.game;

import android.app.Activity;
import android.content.Context;

/**
 * Settings and game-activity lifecycle calls, routed by EvdavanPlatform to GameSystemImpl.
 */
public interface GameSystem {

    void setHideFloatView(Activity hideFloatViewActivity, String hideFlag, boolean isZoomEnable);

    void setFullScreen(Context context, boolean isFullScreen);

    boolean isFullScreen(Context context);

    void setDebugMode(Context context, boolean isDebug);

    void onCreate(String activityName);

    void onResume(Activity activity, String activityName);

    void onPause(Activity activity, String activityName);

    void onAttachedToWindow(Activity activity, String activityName);

    void onDestroy(String activityName);

    String getDeviceId(Context context);

    void hidePersonChargeInfo(Context context, boolean hidePersonChargeInfo);

    boolean isHidePersonChargeInfo(Context context);
}
