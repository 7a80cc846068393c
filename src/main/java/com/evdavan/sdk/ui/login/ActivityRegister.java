/*
 * The page is always SendEmailOrPhoneFragment, and "extra_fragment_type" and
 * "forget_password_type" are both set to 1 for that page to read. The host is started through
 * startHost, which adds NEW_TASK for a non-activity ctx.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;

/**
 * Host of the forgotten-password pages: it opens SendEmailOrPhoneFragment for an email account.
 * The flag is the email login's isLoginThenFinish, handed on to the pages it opens.
 */
public class ActivityRegister extends ActivityStartAccount {

    public static void start(Context ctx, boolean isLoginThenFinish) {
        Intent intent = new Intent(ctx, ActivityRegister.class);
        intent.putExtra("fragmentClazz", SendEmailOrPhoneFragment.class);
        intent.putExtra("extra_fragment_type", 1);
        intent.putExtra("forget_password_type", 1);
        intent.putExtra(EXTRA_FROM_LOGIN, isLoginThenFinish);
        startHost(ctx, intent);
    }
}
