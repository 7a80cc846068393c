/*
 * Keeps the settings from init and the latest FatigueManageBaseInfo, and drives the anti-addiction
 * flow. The flow is a pre-login check, then a role-login check that may start a heartbeat timer,
 * then periodic heartbeats while the app is in the foreground, plus the real-name and
 * activation-code dialogs. beforeRoleLogin and afterRoleLogin only log an error until init has
 * stored a non-empty appKey. Timer state lives in mTimerOpen, mStopped and mSession. Server
 * answers reach the game through the per-call callbacks and through the IFatigueCheckCallback
 * given to init.
 */
package com.brimemex.fatigue.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brimemex.fatigue.callback.ITaskCallback;
import com.brimemex.fatigue.cdkey.CdkeyApi;
import com.brimemex.fatigue.cdkey.net.bean.CdkeyCacheInfo;
import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.certify.CertifyImpl;
import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.certify.util.OneChannelUtil;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.IFatigueCheckCallback;
import com.brimemex.fatigue.open.IPreLoginCallback;
import com.brimemex.fatigue.open.IPreLoginServerCallback;
import com.brimemex.fatigue.open.IRoleCheckCallback;
import com.brimemex.fatigue.task.HeartTask;
import com.brimemex.fatigue.task.PreLoginTask;
import com.brimemex.fatigue.task.RoleLoginTask;
import com.brimemex.fatigue.util.CacheUtil;
import com.brimemex.fatigue.util.LogUtil;

/**
 * 防沉迷核心：保存配置与最近一次校验结果，执行预登录、角色登录、心跳、实名与激活码流程。
 * 除 getFatigueManageBaseInfo 外的方法都由 FatigueManagerApi 投递到主线程执行。
 */
public class FatiguePlatform {
    private static final String TAG = FatiguePlatform.class.getSimpleName();

    /** SDK 版本，作为 sdkVersion 参数发送 */
    public static final String SDK_VERSION = "1.8.3";
    /** 请求协议版本，作为 version 参数发送 */
    private static final int VERSION = 1;
    /** 心跳间隔（秒） */
    public static final int HEART_INTERVAL_SECONDS = 5 * 60;
    /** 渠道实名不支持或异常时的回调码 */
    private static final int CERTIFY_UNSUPPORTED = 1;

    private String mAppVersion;
    private int mAppId;
    private String mAppKey;
    private int mChannelId;
    private boolean mIsHasToast;
    private IFatigueCheckCallback mCheckCallback;

    /** 当前登录的角色 */
    private Activity mRoleActivity;
    private String mUserId;
    private int mServerId;
    private String mRoleId;

    /** 最近一次校验结果，游戏可能在其他线程读取 */
    private volatile FatigueManageBaseInfo mFatigueManageBaseInfo;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** 计时开启：角色已登录，服务器未关闭计时，也未禁止游戏 */
    private boolean mTimerOpen;
    /** 应用在后台（onStop 到 onStart 之间），心跳暂停 */
    private boolean mStopped;
    /** 角色登录、登出和关闭计时时加一，之前发出的请求结果不再开启或延续计时 */
    private int mSession;
    /**
     * There is one shared Runnable, so removeCallbacks(mHeartRunnable) clears every pending
     * heartbeat and at most one is ever queued.
     */
    private final Runnable mHeartRunnable = new Runnable() {
        @Override
        public void run() {
            doHeart();
        }
    };

    private final CertifyImpl mCertifyImpl = new CertifyImpl();

    /**
     * Only stores settings and reports the init through FatigueDfgaApi; no check request is sent.
     * Calling init again replaces every setting, including the check callback.
     */
    public void init(Context context, String appVersion, int appId, String appKey, int channelId, boolean isHasToast, IFatigueCheckCallback callback) {
        LogUtil.d(TAG, "init appId=" + appId + " channelId=" + channelId + " appVersion=" + appVersion);
        mAppVersion = appVersion;
        mAppId = appId;
        mAppKey = appKey;
        mChannelId = channelId;
        mIsHasToast = isHasToast;
        mCheckCallback = callback;
        FatigueDfgaApi.INSTANCE.init(context, appId, channelId);
        FatigueDfgaApi.INSTANCE.uploadInitEvent(context);
    }

    /**
     * Init counts as done only once a non-empty appKey is stored.
     */
    private boolean hasInit() {
        if (TextUtils.isEmpty(mAppKey)) {
            LogUtil.e(TAG, "Please init first!!!");
            return false;
        }
        return true;
    }

    public void beforeRoleLogin(Context context, String userId, final IPreLoginCallback callback) {
        LogUtil.d(TAG, "beforeRoleLogin userId=" + userId);
        if (!hasInit()) {
            return;
        }
        // The context must be an Activity, or the cast throws. The answer overwrites the stored
        // result. timerClose is not used here, since the heartbeat only starts after role login.
        PreLoginTask.newTask((Activity) context, mAppVersion, SDK_VERSION, VERSION, mAppId, mAppKey, mChannelId, userId, new IPreLoginServerCallback() {
            @Override
            public void getFatigueManageBaseInfo(FatigueManageBaseInfo fatigueManageBaseInfo, boolean timerClose) {
                mFatigueManageBaseInfo = fatigueManageBaseInfo;
                if (callback != null) {
                    callback.getFatigueManageBaseInfo(fatigueManageBaseInfo);
                }
            }
        }).execute();
    }

    /**
     * Returns null until some check has stored a result, and again after
     * clearFatigueManageBaseInfo.
     */
    public FatigueManageBaseInfo getFatigueManageBaseInfo() {
        return mFatigueManageBaseInfo;
    }

    public void clearFatigueManageBaseInfo() {
        mFatigueManageBaseInfo = null;
    }

    public void afterRoleLogin(Context context, String userId, int serverId, String roleId, final IRoleCheckCallback callback) {
        LogUtil.d(TAG, "afterRoleLogin userId=" + userId + " serverId=" + serverId + " roleId=" + roleId);
        if (!hasInit()) {
            return;
        }
        // A new role ends the timer of the one before.
        closeTimer();
        // The new session number is captured for the callback. A logout or another login before
        // the answer arrives changes mSession, so the stale answer cannot open the timer. For
        // example, a login gets session 3 and the player logs out before the reply, making
        // mSession at least 4; since 3 != 4, no timer opens.
        final int session = ++mSession;
        // The role fields are kept for the heartbeats and timer events, which read them instead of
        // taking arguments.
        mRoleActivity = (Activity) context;
        mUserId = userId;
        mServerId = serverId;
        mRoleId = roleId;
        FatigueDfgaApi.INSTANCE.uploadRoleLoginEvent(context, userId, serverId, roleId);
        RoleLoginTask.newTask(mRoleActivity, mAppVersion, SDK_VERSION, VERSION, mAppId, mAppKey, mChannelId,
                userId, serverId, roleId, mIsHasToast, new ITaskCallback() {
                    @Override
                    public void continueGame(FatigueManageBaseInfo baseInfo, boolean timerClose) {
                        mFatigueManageBaseInfo = baseInfo;
                        // The timer opens only if this is still the current session and the server
                        // did not close the timer. The first heartbeat then comes
                        // HEART_INTERVAL_SECONDS later, not at once.
                        if (session == mSession && !timerClose) {
                            openTimer();
                        }
                        if (callback != null) {
                            callback.continueGame();
                        }
                    }

                    @Override
                    public void fobidGame(FatigueManageBaseInfo baseInfo, boolean timerClose) {
                        // A forbidden role starts no timer, so no heartbeat follows.
                        mFatigueManageBaseInfo = baseInfo;
                        if (callback != null) {
                            callback.fobidGame();
                        }
                    }
                }).execute();
    }

    public void afterRoleLogout() {
        LogUtil.d(TAG, "afterRoleLogout userId=" + mUserId);
        // closeTimer bumps mSession only when the timer was open, but the increment below always
        // does. This way any pending role-login or heartbeat answer is ignored.
        closeTimer();
        mSession++;
        // mUserId is null when no role is logged in, so a logout without a login sends no event.
        if (mUserId != null) {
            FatigueDfgaApi.INSTANCE.uploadRoleLogoutEvent(mRoleActivity, mUserId, mServerId, mRoleId);
        }
        mRoleActivity = null;
        mUserId = null;
        mServerId = 0;
        mRoleId = null;
    }

    /**
     * The role fields must already be set, since the open event and the heartbeats read them.
     */
    private void openTimer() {
        mTimerOpen = true;
        FatigueDfgaApi.INSTANCE.uploadTimerOpenEvent(mRoleActivity, mUserId, mServerId, mRoleId, HEART_INTERVAL_SECONDS);
        scheduleHeart();
    }

    /**
     * Returns early when the timer is already closed, so repeated calls send only one close event.
     * The session bump discards a heartbeat answer that is already in flight.
     */
    private void closeTimer() {
        if (!mTimerOpen) {
            return;
        }
        mTimerOpen = false;
        mSession++;
        mHandler.removeCallbacks(mHeartRunnable);
        FatigueDfgaApi.INSTANCE.uploadTimerCloseEvent(mRoleActivity, mUserId, mServerId, mRoleId, HEART_INTERVAL_SECONDS);
    }

    /**
     * Nothing is posted while the app is in the background or the timer is closed. The 300-second
     * interval becomes a 300000 ms delay.
     */
    private void scheduleHeart() {
        mHandler.removeCallbacks(mHeartRunnable);
        if (mTimerOpen && !mStopped) {
            mHandler.postDelayed(mHeartRunnable, HEART_INTERVAL_SECONDS * 1000L);
        }
    }

    /**
     * Captures the session so that an answer arriving after a logout, a new login or a timer close
     * is dropped. A continue answer re-arms the next heartbeat unless the server closes the timer;
     * a forbid answer always closes it. Heartbeats repeat only through this chain, one at a time.
     */
    private void doHeart() {
        final int session = mSession;
        LogUtil.d(TAG, "heartbeat userId=" + mUserId + " roleId=" + mRoleId);
        HeartTask.newTask(mRoleActivity, mAppVersion, SDK_VERSION, VERSION, mAppId, mAppKey, mChannelId,
                mUserId, mServerId, mRoleId, mIsHasToast, new ITaskCallback() {
                    @Override
                    public void continueGame(FatigueManageBaseInfo baseInfo, boolean timerClose) {
                        if (session != mSession) {
                            return;
                        }
                        mFatigueManageBaseInfo = baseInfo;
                        if (timerClose) {
                            closeTimer();
                        } else {
                            scheduleHeart();
                        }
                        // Both outcomes reach the init callback only after the timer state has
                        // been updated.
                        if (mCheckCallback != null) {
                            mCheckCallback.continueGame(baseInfo);
                        }
                    }

                    @Override
                    public void fobidGame(FatigueManageBaseInfo baseInfo, boolean timerClose) {
                        if (session != mSession) {
                            return;
                        }
                        mFatigueManageBaseInfo = baseInfo;
                        closeTimer();
                        if (mCheckCallback != null) {
                            mCheckCallback.fobidGame(baseInfo);
                        }
                    }
                }).execute();
    }

    /**
     * Only a start that follows onStop re-arms the heartbeat. The wait restarts from a full
     * interval rather than resuming the remaining time.
     */
    public void onStart() {
        if (mStopped) {
            mStopped = false;
            scheduleHeart();
        }
    }

    /**
     * mTimerOpen is left as it is, so onStart can resume heartbeats. An answer already in flight
     * is still handled, but scheduleHeart posts nothing while stopped.
     */
    public void onStop() {
        mStopped = true;
        mHandler.removeCallbacks(mHeartRunnable);
    }

    public void getCertifyInfo(Context context, String userId, int channelId, IGetCertifyInfoCallback callback) {
        OneChannelUtil.getCertificationInfo(callback);
    }

    /**
     * 渠道不支持实名时，由 SDK 自己的实名窗口收集姓名和身份证号并上报
     */
    public void setCertifyIntent(final Context context, final String userId, int channelId, final String oneToken, final ISetCertifyIntentCallback callback) {
        OneChannelUtil.setCertificationIntent(channelId, new ISetCertifyIntentCallback() {
            @Override
            public void setCertifyIntent(int code) {
                // Code 1 from the channel switches to the SDK's own dialog, which needs init. The
                // channel is asked with the channelId argument, while the dialog request uses the
                // channel from init. Any other code, or code 1 before init, goes straight to the
                // caller.
                if (code == CERTIFY_UNSUPPORTED && hasInit()) {
                    mCertifyImpl.showCertifyDialog((Activity) context, mAppVersion, SDK_VERSION, VERSION, mAppId, mAppKey,
                            mChannelId, userId, oneToken, callback);
                } else if (callback != null) {
                    callback.setCertifyIntent(code);
                }
            }
        });
    }

    /**
     * 激活码校验通过后缓存（密钥为 appKey），有效期内同一用户和区服直接通过
     */
    public void openCdkeyCertify(final Context context, final String userId, String token, final int serverId, final IOpenCdkeyCetifyCallback callback) {
        if (CacheUtil.isCacheCdkeyValid(context, userId, serverId, mAppKey)) {
            LogUtil.d(TAG, "openCdkeyCertify cache pass userId=" + userId + " serverId=" + serverId);
            if (callback != null) {
                callback.cdkeyPass();
            }
            return;
        }
        CdkeyApi.INSTANCE.showCertifyDialog(context, mAppId, serverId, mAppKey, userId, token, new IOpenCdkeyCetifyCallback() {
            @Override
            public void cdkeyPass() {
                // The pass is saved before the caller is notified, stamped with the current time,
                // so the next call for this user and server can use the cache.
                CacheUtil.saveCdkeyInfo(context, mAppKey, new CdkeyCacheInfo(userId, serverId));
                if (callback != null) {
                    callback.cdkeyPass();
                }
            }
        });
    }

    /**
     * 渠道下发的防沉迷状态，与心跳结果同样交给 IFatigueCheckCallback
     */
    public void channelFatigue(int status, int bannedType, String bannedReason, String breakNotice) {
        // Builds a result from the channel values alone; the other fields keep their defaults of 0
        // or null.
        FatigueManageBaseInfo info = new FatigueManageBaseInfo();
        info.setMStatus(status);
        info.setMBannedType(bannedType);
        info.setMBannedReason(bannedReason);
        info.setMBreakNotice(breakNotice);
        // The result is stored even when no check callback is set, and the heartbeat timer is left
        // as it is.
        mFatigueManageBaseInfo = info;
        if (mCheckCallback == null) {
            return;
        }
        // This follows the same rule as server results: status 1 forbids play, and any other
        // value, such as 0 or 2, continues.
        if (status == 1) {
            mCheckCallback.fobidGame(info);
        } else {
            mCheckCallback.continueGame(info);
        }
    }
}
