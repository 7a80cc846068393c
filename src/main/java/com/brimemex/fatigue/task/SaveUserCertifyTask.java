/*
 * Reports a user's real name and ID number to the identification endpoint through RequestTask and
 * relays the outcome to an ICertifyCallback. newTask fills a RequestCommon with the user, token,
 * name, ID and version fields. The constructor maps success to certifyResult(0, null, info) and
 * both server failures and network errors to certifyResult(code, message, null). The callback can
 * therefore tell success by a zero code together with a non-null info.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;

import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.IResponceCallback;
import com.brimemex.fatigue.certify.callback.ICertifyCallback;
import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.util.LogUtil;

/**
 * Description:上报实名信息
 **/
public class SaveUserCertifyTask extends RequestTask {

    private static final String TAG = FatiguePlatform.class.getSimpleName();
    private static String sUrl = "https://api.example/sdkapi/saveUserIdentification";

    public static SaveUserCertifyTask newTask(Activity activity, String appVersion,
            String sdkVersion, int version, int appId, String appKey, int channelId, String userId,
            String token, String realName, String idCard, ICertifyCallback callback) {
        RequestCommon requestCommon = new RequestCommon(appId, channelId);
        requestCommon.setUserId(userId);
        requestCommon.setToken(token);
        requestCommon.setRealName(realName);
        requestCommon.setIdNumber(idCard);
        requestCommon.setAppVersion(appVersion);
        requestCommon.setSDKVersion(sdkVersion);
        requestCommon.setVersion(version);
        return new SaveUserCertifyTask(activity, appKey, requestCommon, callback);
    }

    private SaveUserCertifyTask(Activity activity, String appKey,
            RequestCommon requestCommon, final ICertifyCallback callback) {
        super(activity, sUrl, appKey, requestCommon, new IResponceCallback() {
            @Override
            public void onSuccess(FatigueManageBaseInfo fatigueManageBaseInfo, int timerClose) {
                LogUtil.d(TAG, "上报实名信息：服务器访问成功!");
                // Zero is the success code here, and the server's info object is passed on
                // unchanged.
                callback.certifyResult(0, null, fatigueManageBaseInfo);
            }

            // The failure's timerClose is dropped; only the code and the message reach the
            // callback.
            @Override
            public void onFail(int errorCode, String msg, int timerClose) {
                LogUtil.d(TAG, "code:" + errorCode + "msg:" + msg);
                callback.certifyResult(errorCode, msg, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.d(TAG, "上报实名信息：" + "onError code=" + errorCode + " msg=" + errorMsg);
                callback.certifyResult(errorCode, errorMsg, null);
            }
        });
    }
}
