/*
 * Holds one forum profile in a process-wide singleton; saveUserInfo replaces it, clear drops it,
 * and nothing is persisted.
 */
package com.evdavan.sdk.manager;

import android.content.Context;

import com.evdavan.sdk.bean.UserInfo;

/**
 * The logged-in user's forum profile, kept in memory until the login state is reset.
 */
public class UserInfoStore {
    private static final UserInfoStore INSTANCE = new UserInfoStore();

    /**
     * Volatile so a profile saved on one thread is seen on another.
     */
    private volatile UserInfo mUserInfo;

    private UserInfoStore() {
    }

    public static UserInfoStore getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void saveUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void clear(Context context) {
        mUserInfo = null;
    }
}
