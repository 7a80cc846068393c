/*
 * Creates the QQ Connect instance for the app id from the application context, so the instance
 * does not hold an activity.
 */
package com.evdavan.sdk.tencent;

import android.content.Context;

import com.tencent.tauth.Tencent;

/**
 * Holds the game's QQ Connect instance, made once for the app id given to CorePlatform.initTencent.
 */
public class TencentHelper {

    private final Tencent mTencent;

    public TencentHelper(Context context, String appId) {
        mTencent = Tencent.createInstance(appId, context.getApplicationContext());
    }
}
