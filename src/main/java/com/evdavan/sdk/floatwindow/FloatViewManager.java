/*
 * Owns the single FloatView of the process and the config it is built from. Showing on another
 * activity removes the old float first. Hiding saves the float's position into the config before
 * removing it, and setConfig rebuilds a float that is on screen. A message tip waits in
 * mPendingMessage until the float's handler takes it.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.evdavan.sdk.bean.FloatMessage;
import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.util.LogUtil2;

/**
 * Shows, hides and rebuilds the one float window of the game, and holds its settings and the
 * message tip waiting to be shown beside it.
 */
public final class FloatViewManager {

    private static final String TAG = "FloatViewManager";
    private static final FloatViewManager INSTANCE = new FloatViewManager();

    private FloatViewConfig mConfig = new FloatViewConfig.Builder(FloatViewType.getDefaultFloatViewType()).build();
    private FloatView mFloatView;
    /**
     * While true, showFloatView does nothing; a float already shown stays.
     */
    private boolean mSilent;
    private FloatMessage mPendingMessage;

    private FloatViewManager() {
    }

    public static FloatViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * A float on screen is built again with the new settings.
     */
    public void setConfig(FloatViewConfig config) {
        mConfig = config;
        if (mFloatView != null) {
            Activity activity = mFloatView.getActivity();
            removeFloatView();
            showFloatView(activity);
        }
    }

    FloatViewConfig getConfig() {
        return mConfig;
    }

    /**
     * Shows the float on the activity unless silent. A float on another activity moves to this one.
     */
    public void showFloatView(Context context) {
        if (mSilent) {
            return;
        }
        if (mFloatView != null) {
            // Compared by identity; the same activity keeps its float and nothing is rebuilt.
            if (mFloatView.getActivity() == context) {
                return;
            }
            removeFloatView();
        }
        try {
            // If this throws, mFloatView stays null, because any old float was already removed.
            mFloatView = new FloatView((Activity) context, mConfig);
        } catch (WindowManager.BadTokenException e) {
            // The activity's window is not attached yet; onAttachedToWindow shows the float.
            LogUtil2.error(TAG, "showFloatView: " + e.getMessage());
        }
    }

    /**
     * Takes the float off the screen; the next show puts it back where it was.
     */
    public void hideFloatView(Context context) {
        if (mFloatView != null) {
            // The position goes into mConfig before removal, because removeFloatView drops the
            // only object that knows it.
            mConfig = mFloatView.keepPosition(mConfig);
            removeFloatView();
        }
    }

    /**
     * Removes every window of the float.
     */
    public void removeFloatView() {
        if (mFloatView != null) {
            mFloatView.remove();
            mFloatView = null;
        }
    }

    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    /**
     * Shows the message tip beside the float now, or as soon as the float is shown.
     */
    public void showMessage(FloatMessage message) {
        // A newer message replaces one not yet taken, so only the latest is shown.
        mPendingMessage = message;
        if (mFloatView != null) {
            mFloatView.sendMessageTipShowMsg(mFloatView.getHandler());
        }
    }

    FloatMessage takePendingMessage() {
        // Clears as it reads, so each message is handed out at most once.
        FloatMessage message = mPendingMessage;
        mPendingMessage = null;
        return message;
    }

    void onMenuItemClick(String tag) {
        if (mFloatView != null) {
            mFloatView.onMenuItemClick(tag);
        }
    }
}
