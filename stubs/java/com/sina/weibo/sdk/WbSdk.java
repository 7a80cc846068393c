/*
 * Stand-in for the Weibo SDK's entry point (com.sina.weibo.sdk.WbSdk, outside code). A sign-in
 * service: SsoHandler answers with the Weibo user a run or test set here (setStandInUser, or the
 * system property standin.weibo.token) and cancels when none is set.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static volatile AuthInfo sAuthInfo;
    private static volatile String sToken;

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    /** The installed app key, redirect and scope; null before install. */
    public static AuthInfo getAuthInfo() {
        return sAuthInfo;
    }

    /** The Weibo user's token; null makes every sign-in cancel. */
    public static void setStandInUser(String token) {
        sToken = token;
    }

    /**
     * Has no counterpart in the Weibo SDK: it gives the token set above, else the system property,
     * and that is what authorize signs in with.
     */
    public static String standInToken() {
        return sToken != null ? sToken : System.getProperty("standin.weibo.token");
    }
}
