/*
 * Sends a role's login parameters to the role-login endpoint through RequestTask and turns the
 * outcome into a continue-or-forbid decision for the caller's ITaskCallback. newTask packs the
 * app, SDK, user, server and role fields into a RequestCommon. The private constructor wraps the
 * callback in an IResponceCallback that RequestTask invokes when the request finishes. A success
 * with status 1 forbids play and uploads a notify event, and any other status lets play continue.
 * A failure code of 90000 or more, or a network error, also continues with a default pass record,
 * while a lower failure code forbids play with a default reject record.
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
 * Description:角色登录时上传用户登录参数
 **/
public class RoleLoginTask extends RequestTask {

    /**
     * The tag comes from FatiguePlatform's simple name, so this task's log lines carry the
     * platform's tag rather than their own.
     */
    private static final String TAG = FatiguePlatform.class.getSimpleName();
    private static String sUrl = "https://api.example/sdkapi/roleLogin";
    /**
     * Server status meaning the role may not play; every other status value is treated as allowed.
     */
    private static final int CODE_NO_PLAY = 1;

    /**
     * The only way to build this task, since the constructor is private; serverId and roleId go
     * into the request and are also kept for the notify event on a ban.
     */
    public static RoleLoginTask newTask(Activity activity, String appVersion, String sdkVersion,
            int version, int appId, String appKey, int channelId,
            String userId, int serverId, String roleId, boolean isHasToast, ITaskCallback callback) {
        RequestCommon requestCommon = new RequestCommon(appId, channelId);
        requestCommon.setAppVersion(appVersion);
        requestCommon.setSDKVersion(sdkVersion);
        requestCommon.setUserId(userId);
        requestCommon.setServerId(serverId);
        requestCommon.setRoleId(roleId);
        requestCommon.setVersion(version);
        return new RoleLoginTask(activity, appKey, requestCommon, userId, serverId, roleId,
                isHasToast, callback);
    }

    private RoleLoginTask(final Activity activity, String appKey,
            final RequestCommon requestCommon, final String userId, final int serverId,
            final String roleId, final boolean isHasToast, final ITaskCallback callback) {
        super(activity, sUrl, appKey, requestCommon, new IResponceCallback() {
            @Override
            public void onSuccess(FatigueManageBaseInfo fatigueManageBaseInfo, int timerClose) {
                LogUtil.d(TAG, "角色登录：服务器访问成功!");
                int status = fatigueManageBaseInfo.getStatus();
                // timerClose is turned into a boolean as timerClose == 1 on every path, so any
                // other value reaches the callback as false.
                if (status == CODE_NO_PLAY) {
                    // 不允许
                    if (isHasToast) {
                        Toast.makeText(activity, fatigueManageBaseInfo.getBannedReason(),
                                Toast.LENGTH_SHORT).show();
                    }
                    // The caller is told of the ban first, then the ban type, reason, real-user
                    // and account-type fields from the same reply are uploaded as a notify event.
                    callback.fobidGame(fatigueManageBaseInfo, timerClose == 1);
                    FatigueDfgaApi.INSTANCE.uploadNotifyEvent(activity, userId, serverId, roleId,
                            fatigueManageBaseInfo.getBannedType(),
                            fatigueManageBaseInfo.getBannedReason(),
                            fatigueManageBaseInfo.getRealUser(),
                            fatigueManageBaseInfo.getAccountType());
                } else {
                    LogUtil.d(TAG, "角色登录：服务器放行!");
                    // 允许
                    if (isHasToast && !TextUtils.isEmpty(fatigueManageBaseInfo.getBreakNotice())) {
                        Toast.makeText(activity, fatigueManageBaseInfo.getBreakNotice(),
                                Toast.LENGTH_SHORT).show();
                    }
                    callback.continueGame(fatigueManageBaseInfo, timerClose == 1);
                }
            }

            @Override
            public void onFail(int errorCode, String msg, int timerClose) {
                LogUtil.d(TAG, "code:" + errorCode + "msg:" + msg);
                // Codes from 90000 up count as server system errors and let play go on, e.g. 90001
                // continues while 40001 shows the message and forbids; neither branch uploads a
                // notify event.
                if (errorCode >= 90000) {
                    LogUtil.d(TAG, "角色登录：服务器返回系统错误,放行!");
                    // The failed reply carries no FatigueManageBaseInfo, so a default pass record
                    // is built from the request's user id and app id and the inherited sRequestIp.
                    FatigueManageBaseInfo passDefaultFatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE
                            .getPassDefaultFatigueManageBaseInfo(requestCommon.getUserId(),
                                    requestCommon.getAppId(), sRequestIp);
                    callback.continueGame(passDefaultFatigueManageBaseInfo, timerClose == 1);
                } else {
                    if (isHasToast) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                    FatigueManageBaseInfo rejectDefaultFatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE
                            .getRejectDefaultFatigueManageBaseInfo(requestCommon.getUserId(),
                                    requestCommon.getAppId(), sRequestIp);
                    callback.fobidGame(rejectDefaultFatigueManageBaseInfo, timerClose == 1);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.d(TAG, "角色登录：网络错误,放行!");
                FatigueManageBaseInfo passDefaultFatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE
                        .getPassDefaultFatigueManageBaseInfo(requestCommon.getUserId(),
                                requestCommon.getAppId(), sRequestIp);
                // Network errors always continue with false for the timer flag, because no
                // timerClose value arrives from the server.
                callback.continueGame(passDefaultFatigueManageBaseInfo, false);
            }
        });
    }
}
