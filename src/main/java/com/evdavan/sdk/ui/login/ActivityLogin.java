/*
 * Every entry point builds a Bundle and ends in start(ctx, cls, args). That method copies the
 * bundle into the intent, adds the page class and starts the intent through startHost. The flag
 * goes inside the bundle, so it reaches ActivityStartAccount as an ordinary intent extra under the
 * same key.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Host of the login pages opened from another page or by the game (password, email, platform,
 * set password, real name, binding). The page class travels in "fragmentClazz"; the other extras
 * (such as "extra_bind_type" and "extra_share_info") reach the page as its arguments.
 */
public class ActivityLogin extends ActivityStartAccount {

    /** Opens a login page; type is the login platform, isFromLogin as on ActivityStartAccount. */
    public static void startFragment(Context ctx, Class<? extends Fragment> cls, short type, boolean isFromLogin) {
        Bundle args = new Bundle();
        // PlatformLoginFragment reads this key as a short and falls back to 3 when it is absent.
        args.putShort("platform", type);
        args.putBoolean(EXTRA_FROM_LOGIN, isFromLogin);
        start(ctx, cls, args);
    }

    /** Like startFragment, with the account the page fills in. */
    public static void startWithAccount(Context ctx, Class<? extends Fragment> cls, short type, String account,
                                        boolean isFromLogin) {
        Bundle args = new Bundle();
        args.putShort("platform", type);
        args.putString("account", account);
        args.putBoolean(EXTRA_FROM_LOGIN, isFromLogin);
        start(ctx, cls, args);
    }

    /** Opens the set-password page after a code login. */
    public static void start(Context ctx, String userName, boolean isManualLogin) {
        Bundle args = new Bundle();
        args.putString("account", userName);
        // The isManualLogin value is stored under the shared flag key, so the host returns it from
        // isFromLogin, isLoginThenFinish and isRememberPassword as well.
        args.putBoolean(EXTRA_FROM_LOGIN, isManualLogin);
        start(ctx, SetPasswordFragment.class, args);
    }

    /** Opens any page with its arguments. */
    public static void start(Context ctx, Class<? extends Fragment> cls, Bundle args) {
        Intent intent = new Intent(ctx, ActivityLogin.class);
        if (args != null) {
            intent.putExtras(args);
        }
        // The class is put after the extras, so a "fragmentClazz" entry in args is overwritten by
        // cls.
        intent.putExtra("fragmentClazz", cls);
        startHost(ctx, intent);
    }
}
