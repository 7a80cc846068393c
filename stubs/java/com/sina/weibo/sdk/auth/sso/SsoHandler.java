/*
 * Stand-in for the Weibo SDK's sign-in handler (outside code). authorize answers on the main looper
 * with the user set on WbSdk (a token valid for 30 days), cancels when none is set, and fails when
 * WbSdk.install was not called first.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private static final long VALIDITY_MS = 30L * 24 * 3600 * 1000;

    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        final boolean installed = WbSdk.getAuthInfo() != null;
        final String token = WbSdk.standInToken();
        // No Weibo app or web page is involved; the answer is posted to the main looper, whereas
        // the real handler opens Weibo's sign-in and delivers the result through
        // authorizeCallBack.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!installed) {
                    listener.onFailure(new WbConnectErrorMessage("-1", "WbSdk not installed"));
                } else if (token == null || token.isEmpty()) {
                    listener.cancel();
                } else {
                    listener.onSuccess(new Oauth2AccessToken(token, System.currentTimeMillis() + VALIDITY_MS));
                }
            }
        });
    }

    /** The stand-in answers authorize directly, so no activity result is pending for it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
