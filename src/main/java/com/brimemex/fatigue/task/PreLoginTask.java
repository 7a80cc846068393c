/*
 * Pre-login request built on RequestTask: it sends only userId plus app and SDK version fields.
 * Every outcome, including failures, goes to the single
 * IPreLoginServerCallback.getFatigueManageBaseInfo, so the caller has to read the decision from
 * the info object itself. A server reply becomes that info directly. A business error below 90000
 * becomes a reject default, while a code of 90000 or more or a network error becomes a pass
 * default.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;

import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.IResponceCallback;
import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManageBaseInfoApi;
import com.brimemex.fatigue.open.IPreLoginServerCallback;
import com.brimemex.fatigue.util.LogUtil;

public class PreLoginTask extends RequestTask {
    private static final String TAG = FatiguePlatform.class.getSimpleName();
    private static String sUrl = "https://antifatigue.example/sdkapi/preLogin";

    /**
     * No serverId or roleId is set, so those fields of the request keep RequestCommon's defaults.
     * RequestTask.onError reads them when it uploads a net error event.
     */
    public static PreLoginTask newTask(Activity activity, String appVersion, String sdkVersion, final int version, final int appId, final String signKey, final int channelId, final String userId, final IPreLoginServerCallback iPreLoginCallback) {
        RequestCommon bean = new RequestCommon(appId, channelId);
        bean.setUserId(userId);
        bean.setAppVersion(appVersion);
        bean.setSDKVersion(sdkVersion);
        bean.setVersion(version);
        return new PreLoginTask(activity, signKey, bean, iPreLoginCallback);
    }

    private PreLoginTask(Activity activity, String signKey, final RequestCommon requestCommon, final IPreLoginServerCallback iPreLoginCallback) {
        super(activity, sUrl, signKey, requestCommon, new IResponceCallback() {
            @Override
            public void onSuccess(FatigueManageBaseInfo fatigueManageBaseInfo, int timerClose) {
                LogUtil.d(TAG, "预登录：服务器访问成功!");
                // The server's info is passed on as is. There is no status check here, unlike
                // HeartTask, so any ban decision is left to the callback.
                iPreLoginCallback.getFatigueManageBaseInfo(fatigueManageBaseInfo, timerClose == 1);
            }

            @Override
            public void onFail(int code, String msg, int timerClose) {
                LogUtil.d(TAG, "code:" + code + "msg:" + msg);
                // Same 90000 cut-off as HeartTask. For example, 90000 gives a pass default and
                // 89999 gives a reject default. Both use the IP from this reply, which RequestTask
                // stored just before.
                if (code >= 90000) {
                    LogUtil.d(TAG, "心跳：服务器返回系统错误,放行!");
                    iPreLoginCallback.getFatigueManageBaseInfo(FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(
                            requestCommon.getUserId(),
                            requestCommon.getAppId(),
                            RequestTask.sRequestIp),
                            timerClose == 1);
                } else {
                    iPreLoginCallback.getFatigueManageBaseInfo(FatigueManageBaseInfoApi.INSTANCE.getRejectDefaultFatigueManageBaseInfo(
                            requestCommon.getUserId(),
                            requestCommon.getAppId(),
                            RequestTask.sRequestIp),
                            timerClose == 1);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.d(TAG, "角色登录：网络错误,放行!");
                // There is no reply, so timerClose is fixed to false. The IP is the last one
                // stored by any RequestTask and may be null.
                iPreLoginCallback.getFatigueManageBaseInfo(FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(
                        requestCommon.getUserId(),
                        requestCommon.getAppId(),
                        RequestTask.sRequestIp),
                        false);
            }
        });
    }

}
