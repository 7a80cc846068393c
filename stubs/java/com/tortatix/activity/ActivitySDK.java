/*
 * Stand-in for the web-activity SDK (outside code). It shows no pages: it keeps the config and the
 * game's user, and hands a JS action that a page (or a run or test standing in for one) sends
 * through onPageAction to the game's listener.
 */
package com.tortatix.activity;

import android.content.Context;
import android.util.Log;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.models.GameUserInfo;

public class ActivitySDK {
    private static final ActivitySDK INSTANCE = new ActivitySDK();

    private ActivityConfig mConfig;
    private GameUserInfo mUser;

    public interface OnJsActionListener {
        void onJsAction(String action, ResultCallBack resultCallBack);
    }

    public static ActivitySDK getInstance() {
        return INSTANCE;
    }

    public void init(ActivityConfig config) {
        mConfig = config;
        Log.d("ActivitySDK", "init app " + config.mAppId);
    }

    public void setGameUserInfo(Context context, GameUserInfo user) {
        mUser = user;
    }

    /** The user the game set last, or null after release. */
    public GameUserInfo getGameUserInfo() {
        return mUser;
    }

    public void release() {
        mUser = null;
        mConfig = null;
    }

    /** A page's JS action, handed to the game's listener; false when the SDK holds none. */
    public boolean onPageAction(String action) {
        if (mConfig == null || mConfig.mListener == null) {
            return false;
        }
        mConfig.mListener.onJsAction(action, new ResultCallBack() {
        });
        return true;
    }
}
