/*
 * Single process-wide entry point that owns one UserTerm. It posts each open request to the main
 * thread's Looper so dialogs are built on the UI thread. init runs directly on the caller's
 * thread.
 */
package com.brimemex.userterm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brimemex.userterm.net.callback.IUserTermCallback;

public enum UserTermApi {
    INSTANCE;

    private UserTerm mUserTerm;
    private Handler mHandler;

    UserTermApi() {
        mUserTerm = new UserTerm();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void init(final int appId, final String appKey, final int channelId) {
        mUserTerm.init(appId, appKey, channelId);
    }

    public void openUserTerm(final Context context, final IUserTermCallback callback) {
        // The call runs later, so this method returns before any callback fires.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUserTerm.openUserTerm(context, callback);
            }
        });
    }

    public void openComplianceOnWebView(final Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUserTerm.openComplianceOnWebView(context);
            }
        });
    }
}
