/*
 * Builds an intent for this host holding the caller's extras, the page class under "fragmentClazz"
 * and the login flag. It then starts the intent through startHost, which adds NEW_TASK when ctx is
 * not an activity.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Host of the code pages (code login, forgotten password). The flag is read back by the page
 * through isManualLogin() and isLoginThenFinish().
 */
public class ActivityAuthCode extends ActivityStartAccount {

    public static void start(Context ctx, Class<? extends Fragment> cls, Bundle args, boolean isFromLogin) {
        Intent intent = new Intent(ctx, ActivityAuthCode.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("fragmentClazz", cls);
        intent.putExtra(EXTRA_FROM_LOGIN, isFromLogin);
        startHost(ctx, intent);
    }
}
