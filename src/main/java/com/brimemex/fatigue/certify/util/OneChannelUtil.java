/*
 * Queries and requests real-name certification through the OneSDK advanced API and reports the
 * results to caller callbacks. Each public method first asks the SDK whether the named function is
 * supported, then calls it and maps the listener's code and data into callback values. Unsupported
 * functions and thrown exceptions are answered at once instead, so a non-null callback gets an
 * answer on each path. The two methods share only the constant function names and channel ids.
 */
package com.brimemex.fatigue.certify.util;

import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPIAdvanced;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneChannelUtil {
    private static final String TAG = "FatiguePlatform OneChannelUtil";
    private static final String FUN_GET_CERTIFICATION_INTENT = "funGetCertificationIntent";
    private static final String FUN_GET_CERTIFICATION_STATUS = "funGetCertificationInfo";

    //华为渠道已实名时返回的错误码
    public static final int HUAWEI_CHANNEL_ID = 7;
    /**
     * Result code that setCertificationIntent rewrites to 0 when the channel id is
     * HUAWEI_CHANNEL_ID.
     */
    private static final int HUAWEI_HAS_CERTIFY = 7016;

    public static final int OPPO_CHANNEL_ID = 8;

    public static final int EVDAVAN_CHANNEL_ID = 9;

    /**
     * Callback contract: status -1 means the channel cannot query. Status 0 means not certified,
     * and is also used for SDK error codes, unparsable JSON and exceptions. Any other value is the
     * realNameStatus sent by the SDK.
     */
    public static void getCertificationInfo(final IGetCertifyInfoCallback iGetCertifyInfoCallback) {
        try {
            IOneSDKAPIAdvanced iOneSDKAPIAdvanced = OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced();

            if (iOneSDKAPIAdvanced != null && iOneSDKAPIAdvanced.onesdkCommonIsSupportFunction(FUN_GET_CERTIFICATION_STATUS)) {
                LogUtil.d(TAG,"getCertificationInfo is support");
                // No parameters are passed, and the result arrives through the listener, possibly
                // after this method has returned.
                iOneSDKAPIAdvanced.onesdkCommonCallFunction(FUN_GET_CERTIFICATION_STATUS, null, new IOneSDKListener() {
                    @Override
                    public void onOneSDKListenerCallBack(int code, String data) {
                        LogUtil.d(TAG,"getCertificationInfo code="+code+" data="+data);
                        // Only code 0 carries JSON worth parsing; any other code is reported as
                        // not certified.
                        if (code == 0) {

                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                //没有realNameStatus字段时使用hasCertificated
                                if (!jsonObject.has("realNameStatus")) {
                                    boolean hasCertificated = jsonObject.getBoolean("hasCertificated");
                                    int realNameStatus = hasCertificated ? 1 : 0;
                                    if (iGetCertifyInfoCallback != null) {
                                        iGetCertifyInfoCallback.getCertifyInfo(realNameStatus, realNameStatus != 0 ? "用户已实名" : "用户未实名");
                                    }
                                } else {
                                    int realNameStatus = jsonObject.getInt("realNameStatus");
                                    if (iGetCertifyInfoCallback != null) {
                                        iGetCertifyInfoCallback.getCertifyInfo(realNameStatus, realNameStatus != 0 ? "用户已实名" : "用户未实名");
                                    }
                                }

                                int age = jsonObject.optInt("age");

                                int citizenType = 0;
                                if (jsonObject.has("citizenType")) {
                                    citizenType = jsonObject.optInt("citizenType");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                //数据无法解析时按未实名处理
                                if (iGetCertifyInfoCallback != null) {
                                    iGetCertifyInfoCallback.getCertifyInfo(0, "用户未实名");
                                }
                            }
                        } else {
                            if (iGetCertifyInfoCallback != null) {
                                iGetCertifyInfoCallback.getCertifyInfo(0, "用户未实名");
                            }

                        }
                    }
                });
            } else {
                // Also taken when getOneSDKAPIAdvanced returns null.
                if (iGetCertifyInfoCallback != null) {
                    iGetCertifyInfoCallback.getCertifyInfo(-1, "此渠道不支持查询是否实名");
                }
                LogUtil.d(TAG,"getCertificationInfo not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG,"getCertificationInfo Exception");
            //异常时按未实名处理
            if (iGetCertifyInfoCallback != null) {
                iGetCertifyInfoCallback.getCertifyInfo(0, "用户未实名");
            }
        }
    }

    /**
     * Asks the SDK to start certification for the given channel. The callback gets the SDK's code,
     * where 0 means success, or 1 when the function is unsupported or an exception is thrown.
     */
    public static void setCertificationIntent(final int channelId, final ISetCertifyIntentCallback iSetCertifyIntentCallback) {
        try {
            IOneSDKAPIAdvanced iOneSDKAPIAdvanced = OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced();
            if (iOneSDKAPIAdvanced != null && iOneSDKAPIAdvanced.onesdkCommonIsSupportFunction(FUN_GET_CERTIFICATION_INTENT)) {
                LogUtil.d(TAG,"setCertificationIntent is support");
                // Stays null for every channel except EVDAVAN_CHANNEL_ID, which alone sends
                // forceRealName=true.
                OneSDKParam oneSDKParam =null;
                if (channelId==EVDAVAN_CHANNEL_ID){
                    LogUtil.d(TAG,"setCertificationIntent EVDAVAN_CHANNEL_ID");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("forceRealName",true);
                    oneSDKParam = new OneSDKParam(params);
                }
                iOneSDKAPIAdvanced.onesdkCommonCallFunction(FUN_GET_CERTIFICATION_INTENT, oneSDKParam,new IOneSDKListener() {
                    @Override
                    public void onOneSDKListenerCallBack(int code, String data) {
                        LogUtil.d(TAG,"setCertificationIntent code="+code+" data="+data);
                        //华为渠道已实名时视为成功
                        if (channelId == HUAWEI_CHANNEL_ID && code == HUAWEI_HAS_CERTIFY) {
                            LogUtil.d(TAG,"setCertificationIntent HUAWEI_HAS_CERTIFY code=0 data="+data);
                            code = 0;
                        }
                        if (iSetCertifyIntentCallback != null) {
                            iSetCertifyIntentCallback.setCertifyIntent(code);
                        }

                    }
                });

            } else {
                //不支持时回调 1
                if (iSetCertifyIntentCallback != null) {
                    iSetCertifyIntentCallback.setCertifyIntent(1);
                }
                LogUtil.d(TAG,"setCertificationIntent not support");
            }
        } catch (Exception e) {
            // Catching Exception also covers runtime errors from the SDK calls, which are answered
            // with 1 like the unsupported case.
            e.printStackTrace();
            LogUtil.d(TAG,"setCertificationIntent Exception");
            if (iSetCertifyIntentCallback != null) {
                iSetCertifyIntentCallback.setCertifyIntent(1);
            }
        }
    }
}
