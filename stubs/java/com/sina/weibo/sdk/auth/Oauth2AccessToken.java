/*
 * Stand-in for the Weibo SDK's access token (outside code).
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String mToken;
    private final long mExpiresTime;

    public Oauth2AccessToken(String token, long expiresTime) {
        mToken = token;
        mExpiresTime = expiresTime;
    }

    public String getToken() {
        return mToken;
    }

    /** When the token expires, in milliseconds since the epoch. */
    public long getExpiresTime() {
        return mExpiresTime;
    }

    @Override
    public String toString() {
        return "access_token: " + mToken + ", expires_in: " + mExpiresTime;
    }
}
