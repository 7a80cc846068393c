/*
 * Heartbeat request built on RequestTask: it sends user, server and role plus version data. The
 * reply is turned into a forbid or continue decision on an ITaskCallback. An answered heartbeat
 * with status 1, or a business error below 90000, forbids play. Everything else continues with a
 * default "pass" info: other statuses, server codes of 90000 or more, and network errors.
 * timerClose == 1 is passed on as a boolean.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.IResponceCallback;
import com.brimemex.fatigue.callback.ITaskCallback;
import com.brimemex.fatigue.core.FatigueDfgaApi;
import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManageBaseInfoApi;
import com.brimemex.fatigue.util.LogUtil;

/**
 * 心跳请求
 */
public class HeartTask extends RequestTask {
    private static final String TAG = FatiguePlatform.class.getSimpleName();
    /**
     * Value of FatigueManageBaseInfo.getStatus() that means play is not allowed. Any other status
     * continues the game.
     */
    private static final int CODE_NO_PLAY = 1;
    private static String sUrl = "https://antifatigue.example/sdkapi/heartbeat";

    /**
     * Unlike PreLoginTask, this also sets serverId and roleId in the request. They are kept as
     * separate arguments too, for the notify event upload.
     */
    public static HeartTask newTask(Activity activity, String appVersion, String sdkVersion, final int version, final int appId, final String signKey, final int channelId, final String userId, final int serverId, final String roleId, final boolean isHasToast, final ITaskCallback iTaskCallback) {
        RequestCommon bean = new RequestCommon(appId, channelId);
        bean.setUserId(userId);
        bean.setServerId(serverId);
        bean.setRoleId(roleId);
        bean.setAppVersion(appVersion);
        bean.setSDKVersion(sdkVersion);
        bean.setVersion(version);
        return new HeartTask(activity, signKey, bean, userId, serverId, roleId, isHasToast, iTaskCallback);
    }

    private HeartTask(final Activity activity, String signKey, final RequestCommon requestCommon, final String userId, final int serverId, final String roleId, final boolean isHasToast, final ITaskCallback iTaskCallback) {
        super(activity, sUrl, signKey, requestCommon, new IResponceCallback() {
            @Override
            public void onSuccess(FatigueManageBaseInfo fatigueManageBaseInfo, int timerClose) {
                LogUtil.d(TAG, "心跳：服务器访问成功!");
                // On a ban, the optional toast shows the banned reason. The callback is told to
                // forbid, then a notify event with ban type, reason, real-user flag and account
                // type is uploaded.
                if (fatigueManageBaseInfo.getStatus() == CODE_NO_PLAY) {
                    if (isHasToast) {
                        Toast.makeText(activity, fatigueManageBaseInfo.getBannedReason(), Toast.LENGTH_SHORT).show();
                    }
                    iTaskCallback.fobidGame(fatigueManageBaseInfo, timerClose == 1);
                    FatigueDfgaApi
                            .INSTANCE
                            .uploadNotifyEvent(activity,
                                    userId,
                                    serverId,
                                    roleId,
                                    fatigueManageBaseInfo.getBannedType(),
                                    fatigueManageBaseInfo.getBannedReason(),
                                    fatigueManageBaseInfo.getRealUser(),
                                    fatigueManageBaseInfo.getAccountType());
                } else {
                    LogUtil.d(TAG, "心跳：服务器放行!");
                    // The break notice is shown only when toasts are on and the text is non-empty,
                    // so an empty notice never shows a blank toast.
                    if (isHasToast && !TextUtils.isEmpty(fatigueManageBaseInfo.getBreakNotice())) {
                        Toast.makeText(activity, fatigueManageBaseInfo.getBreakNotice(), Toast.LENGTH_SHORT).show();
                    }
                    iTaskCallback.continueGame(fatigueManageBaseInfo, timerClose == 1);
                }
            }

            @Override
            public void onFail(int code, String msg, int timerClose) {
                LogUtil.d(TAG, "code:" + code + "msg:" + msg);
                // Codes of 90000 or more are treated as server-side system errors and let play
                // continue. Example: 90001 leads to continueGame with a pass default, while 20001
                // shows msg and leads to fobidGame with a reject default.
                if (code >= 90000) {
                    LogUtil.d(TAG, "心跳：服务器返回系统错误,放行!");
                    // RequestTask.onSucceed has just stored this response's requestIp in
                    // sRequestIp, so the default info carries the IP of this same reply.
                    iTaskCallback.continueGame(FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(
                            requestCommon.getUserId(),
                            requestCommon.getAppId(),
                            RequestTask.sRequestIp),
                            timerClose == 1);
                } else {
                    if (isHasToast) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                    iTaskCallback.fobidGame(FatigueManageBaseInfoApi.INSTANCE.getRejectDefaultFatigueManageBaseInfo(
                            requestCommon.getUserId(),
                            requestCommon.getAppId(),
                            RequestTask.sRequestIp),
                            timerClose == 1);
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.d(TAG, "心跳：网络错误,放行!");
                // With a network error there is no response, so sRequestIp still holds whatever
                // the last RequestTask of any kind stored (null if none yet). timerClose is fixed
                // to false because no server value exists.
                iTaskCallback.continueGame(FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(
                        requestCommon.getUserId(),
                        requestCommon.getAppId(),
                        RequestTask.sRequestIp),
                        false);

            }
        });
    }

}
