/*
 * Reads one flag from the starting intent in onInitData and answers every LoginListener question
 * from it, except isEmailLogin, which depends on the hosted page class. startHost is the launcher
 * all the login hosts share. onActivityResult forwards results to the attached fragments.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseActivity;

import java.util.List;

/**
 * Host of the first login pages (saved accounts, phone entry). The flag "isFromLogin" of the
 * starting intent tells its pages whether this is the game's initial login or an account switch;
 * the other login hosts extend it and read the same flag.
 */
public class ActivityStartAccount extends BaseActivity implements LoginManager.LoginListener {

    /**
     * Package-private, so the subclasses in this package write and read the same key.
     */
    static final String EXTRA_FROM_LOGIN = "isFromLogin";

    private boolean mFromLogin;

    /** Opens the first login page of the game's initial login. */
    public static void start(Context ctx, Class<? extends Fragment> first) {
        Intent intent = new Intent(ctx, ActivityStartAccount.class);
        intent.putExtra("fragmentClazz", first);
        intent.putExtra(EXTRA_FROM_LOGIN, true);
        startHost(ctx, intent);
    }

    static void startHost(Context ctx, Intent intent) {
        // Android refuses to start an activity from a non-activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onInitData(Intent intent) {
        super.onInitData(intent);
        // An absent extra gives false, so a host started without the flag answers every check with
        // false.
        mFromLogin = intent.getBooleanExtra(EXTRA_FROM_LOGIN, false);
    }

    @Override
    public boolean isFromLogin() {
        return mFromLogin;
    }

    @Override
    public boolean isEmailLogin() {
        // mFragmentClazz comes from the base activity; this is true only when the hosted page
        // class is exactly EmailLoginFragment.
        return mFragmentClazz == EmailLoginFragment.class;
    }

    @Override
    public boolean isManualLogin() {
        return mFromLogin;
    }

    @Override
    public boolean isLoginThenFinish() {
        return mFromLogin;
    }

    @Override
    public boolean isRememberPassword() {
        return mFromLogin;
    }

    /**
     * The QQ and Weibo SDKs start their pages from the activity, so their results reach the pages
     * only through here. Results of a page's own request go to that page alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support FragmentManager marks a fragment's own request by setting bits above the low
        // 16 and routes that result itself, so forwarding it would deliver it twice. For example,
        // 0x00010064 >> 16 is 1 and the method returns, while 100 >> 16 is 0 and the result is
        // forwarded.
        if ((requestCode >> 16) != 0) {
            return;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // getFragments can return null when no fragment was ever added.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // The list can hold null entries and fragments that are no longer added; both are
                // skipped.
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
