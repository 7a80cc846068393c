/*
 * Gives the host app one shared entry point to the fatigue platform: every call except the
 * base-info getter is wrapped in a Runnable and posted to a main-looper Handler, where it runs on
 * the main thread. A single Handler runs posted Runnables in FIFO order, so the platform sees
 * calls in the order they were made, whatever threads they came from. An init posted before
 * beforeRoleLogin therefore always reaches the platform first. getFatigueManageBaseInfo skips the
 * queue and reads on the caller's thread, so it can return data from before calls that are still
 * queued.
 */
package com.brimemex.fatigue.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.fatigue.util.LogUtil;

/**
 * Enum singleton. The JVM creates INSTANCE once, on first use of the enum, and runs the
 * constructor then. Because the Handler is tied to the main looper and not to the current thread,
 * that first access may come from any thread.
 */
public enum FatigueManagerApi {
    INSTANCE;

    /**
     * The only platform object. It is created in the constructor and never reassigned, so all
     * calls share its state.
     */
    private FatiguePlatform mFatiguePlatform;
    /**
     * Bound to Looper.getMainLooper(). Every Runnable posted here runs on the main thread, after
     * any Runnables posted earlier.
     */
    private Handler mHandler;

    FatigueManagerApi() {
        mFatiguePlatform = new FatiguePlatform();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Convenience overload with the toast flag off. It posts the same platform init with
     * isHasToast fixed to false.
     */
    public void init(final Context context, final String appVersion, final int appId, final String appKey, final int channelId, final IFatigueCheckCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.init(context, appVersion, appId, appKey, channelId, false, callback);
            }
        });
    }

    /**
     * Full init. isHasToast is passed through unchanged to the platform, and the callback is
     * invoked by the platform, not by this method.
     */
    public void init(final Context context, final String appVersion, final int appId, final String appKey, final int channelId, final boolean isHasToast, final IFatigueCheckCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.init(context, appVersion, appId, appKey, channelId, isHasToast, callback);
            }
        });
    }

    public void beforeRoleLogin(final Context context, final String userId, final IPreLoginCallback iPreLoginCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.beforeRoleLogin(context, userId, iPreLoginCallback);
            }
        });
    }

    /**
     * Not posted: it returns right away on the calling thread. If beforeRoleLogin or
     * afterRoleLogin was just called, their Runnables may not have run yet, so the value can still
     * reflect the earlier state.
     */
    public FatigueManageBaseInfo getFatigueManageBaseInfo() {
        return mFatiguePlatform.getFatigueManageBaseInfo();
    }

    public void afterRoleLogin(final Context context, final String userId, final int serverId, final String roleId, final IRoleCheckCallback iRoleLoginCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.afterRoleLogin(context, userId, serverId, roleId, iRoleLoginCallback);
            }
        });
    }

    public void afterRoleLogout() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.afterRoleLogout();
            }
        });
    }

    public void clearFatigueManageBaseInfo() {
        // Logged twice, once when called and once inside the Runnable. The gap between the two
        // lines shows how long the main-thread queue held the clear.
        LogUtil.d("FatiguePlatform", "FatigueManagerApi clearFatigueManageBaseInfo");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("FatiguePlatform", "FatigueManagerApi clearFatigueManageBaseInfo handler");
                mFatiguePlatform.clearFatigueManageBaseInfo();
            }
        });
    }

    public void getCertifyInfo(final Context context, final String userId, final int channelId, final IGetCertifyInfoCallback iGetCertifyInfoCallback) {
        // userId and channelId are logged on the caller's thread, before the work is queued.
        LogUtil.d("FatiguePlatform", "FatigueManagerApi getCertifyInfo userId=" + userId + " channelId=" + channelId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("FatiguePlatform", "FatigueManagerApi getCertifyInfo");
                mFatiguePlatform.getCertifyInfo(context, userId, channelId, iGetCertifyInfoCallback);
            }
        });
    }

    public void setCertifyIntent(final Context context, final String userId, final int channelId, final String oneToken, final ISetCertifyIntentCallback iSetCertifyIntentCallback) {
        LogUtil.d("FatiguePlatform", "FatigueManagerApi setCertifyIntent userId=" + userId + " channelId=" + channelId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("FatiguePlatform", "FatigueManagerApi setCertifyIntent handler");
                mFatiguePlatform.setCertifyIntent(context, userId, channelId, oneToken, iSetCertifyIntentCallback);
            }
        });
    }

    public void openCdkeyCertify(final Context context, final String userId, final String token, final int serverId, final IOpenCdkeyCetifyCallback iOpenCdkeyCetifyCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.openCdkeyCertify(context, userId, token, serverId, iOpenCdkeyCetifyCallback);
            }
        });
    }

    /**
     * Package-private, so only code in this package can reach it. The four values are captured as
     * finals and forwarded unchanged on the main thread.
     */
    @Deprecated
    void channelFatigue(final int status, final int bannedType, final String bannedReason, final String breakNotice) {
        LogUtil.d("FatiguePlatform", "FatigueManagerApi channelFatigue status=" + status + " bannedType=" + bannedType +
                " breakNotice=" + bannedReason + " breakNotice=" + breakNotice);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("FatiguePlatform", "FatigueManagerApi channelFatigue run");
                mFatiguePlatform.channelFatigue(status, bannedType, bannedReason, breakNotice);
            }
        });
    }

    /**
     * Forwards the start lifecycle event. Like every posted call, it runs after anything queued
     * before it.
     */
    public void onStart() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.onStart();
            }
        });
    }

    public void onStop() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.onStop();
            }
        });
    }
}
