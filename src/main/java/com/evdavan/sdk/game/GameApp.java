/*
 * Declares the start-up, app-info and channel-id calls that an implementation serves for the game.
 */
package com.evdavan.sdk.game;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.EvdavanPlatform;

/**
 * SDK start-up calls of the game, routed by EvdavanPlatform to GameAppImpl.
 */
public interface GameApp {

    void init(Context context, EvdavanPlatform.OnInitListener onInitListener);

    void initAppInfo(Activity activity, int appId, String partnerId);

    int getChannelId(Context context);
}
