/*
 * Stand-in for QQ Connect's entry point (com.tencent.tauth.Tencent, outside code). A sign-in
 * service: login answers on the main looper with the QQ user a run or test set (setStandInUser, or
 * the system properties standin.qq.openid / standin.qq.token), as QQ answers after its own screen,
 * and cancels when none is set.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String EXPIRES_IN = "7776000";
    private static volatile String sOpenId;
    private static volatile String sToken;

    private final String mAppId;
    private String mAccessToken;
    private String mExpiresIn;
    private String mOpenId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The QQ user that signs in; a null token makes every sign-in cancel. */
    public static void setStandInUser(String openId, String accessToken) {
        sOpenId = openId;
        sToken = accessToken;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String token = sToken != null ? sToken : System.getProperty("standin.qq.token");
        final String openId = sOpenId != null ? sOpenId : System.getProperty("standin.qq.openid", "openid-" + token);
        // No QQ screen is shown: the answer JSON is built here and posted to the main looper,
        // whereas the real login opens QQ and delivers its answer through onActivityResultData.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isEmpty()) {
                    listener.onCancel();
                    return;
                }
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("ret", 0);
                    answer.put("openid", openId);
                    answer.put("access_token", token);
                    answer.put("expires_in", EXPIRES_IN);
                    listener.onComplete(answer);
                } catch (JSONException e) {
                    listener.onError(new UiError(e.toString()));
                }
            }
        });
        return 0;
    }

    public void setAccessToken(String token, String expiresIn) {
        mAccessToken = token;
        mExpiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /** The stand-in answers login directly, so no activity result is ever pending for it. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
