/*
 * Sends one redeem-code request and reports the outcome to a BaseIResponseCallback. newTask packs
 * appId, serverId, userId, token and the code into a RequestCommon. The constructor swaps in a
 * NewNetDownloader. BaseTask then delivers the parsed BaseResponseCommon, which is split into
 * onSuccess (code 0) or onFail (any other code), while transport errors go to onError.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.BaseIResponseCallback;
import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.fatigue.net.ClientVolleyErrorCode;
import com.brimemex.fatigue.net.NewNetDownloader;
import com.brimemex.fatigue.util.LogUtil;

public class ExchangeCdkeyTask extends BaseTask<BaseResponseCommon> {
    private static final String TAG = FatiguePlatform.class.getSimpleName();
    private static String sUrl = "https://apidev.example/newapi/actcode/exchange";
    private RequestCommon mRequestCommon;
    private BaseIResponseCallback mResponseCallback;

    /**
     * Uses the single-argument RequestCommon(appId) constructor, so no channelId is set, unlike
     * the RequestTask-based tasks.
     */
    public static ExchangeCdkeyTask newTask(Activity activity, int appId, int serverId, String signKey, String userId, String token, String exchangeCode, BaseIResponseCallback responseCallback) {
        RequestCommon bean = new RequestCommon(appId);
        bean.setUserId(userId);
        bean.setToken(token);
        bean.setServerId(serverId);
        bean.setExchangeCode(exchangeCode);
        return new ExchangeCdkeyTask(activity, signKey, bean, responseCallback);
    }

    private ExchangeCdkeyTask(Activity activity, String signKey, RequestCommon requestCommon, BaseIResponseCallback responseCallback) {
        super(activity, signKey, sUrl, BaseResponseCommon.class);
        mRequestCommon = requestCommon;
        mResponseCallback = responseCallback;
        // Runs after super() has already made a NetDownloader. This assignment replaces it, so
        // execute() and setTimeoutMs() act on the NewNetDownloader.
        mNetDownloader = new NewNetDownloader(activity);
    }

    @Override
    protected void onSucceed(BaseResponseCommon response) {
        LogUtil.d(TAG, "code: " + response.getCode() + ", message: " + response.getMsg());
        // Only code 0 counts as success, and the message goes along with the response. For
        // example, code 1003 calls onFail(1003, msg) and never reaches onSuccess.
        if (response.getCode() == 0) {
            mResponseCallback.onSuccess(response, response.getMsg());
        } else {
            mResponseCallback.onFail(response.getCode(), response.getMsg());
        }
    }

    @Override
    protected void onError(VolleyError error) {
        // The VolleyError is mapped to a client-side code by ClientVolleyErrorCode. The callback
        // receives that code, not an HTTP status.
        int errorCode = ClientVolleyErrorCode.getVolleyErroryCode(error);
        LogUtil.d(TAG, "code: " + errorCode + ", result: " + error);
        mResponseCallback.onError(errorCode, error.getMessage());
    }

    @Override
    public RequestCommon getRequest() {
        return mRequestCommon;
    }
}
