/*
 * Common parent for the anti-fatigue requests: it parses every reply as ResponseCommon and reports
 * through IResponceCallback. onSucceed stores the server-reported request IP in a static shared by
 * all RequestTask instances. It then sends code 0 with a result to onSuccess, code 0 without a
 * result to onError as a ParseError, and any other code to onFail. onError tells the callback
 * first, then uploads a net error event built from the request fields.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;
import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.bean.ResponseCommon;
import com.brimemex.fatigue.callback.IResponceCallback;
import com.brimemex.fatigue.core.FatigueDfgaApi;
import com.brimemex.fatigue.net.ClientVolleyErrorCode;
import com.brimemex.fatigue.util.LogUtil;

public class RequestTask extends BaseTask<ResponseCommon> {
    private static final String TAG = "RequestTask";
    /**
     * Static, so shared by every RequestTask. It is overwritten on each parsed reply, including
     * failure codes, and subclasses read it when building default info after failures.
     */
    protected static String sRequestIp;
    private RequestCommon mRequestCommon;
    private IResponceCallback mResponceCallback;
    private String mUrl;
    private Context mContext;

    RequestTask(Activity activity, String url, String signKey, RequestCommon requestCommon, IResponceCallback responceCallback) {
        super(activity, signKey, url, ResponseCommon.class);
        mContext = activity;
        mUrl = url;
        mResponceCallback = responceCallback;
        mRequestCommon = requestCommon;
    }

    @Override
    public RequestCommon getRequest() {
        return mRequestCommon;
    }

    @Override
    protected void onSucceed(ResponseCommon response) {
        LogUtil.d(TAG, "code: " + response.getCode() + ", message: " + response.getMsg());
        // Stored before the code check, so onFail handlers see the IP of this reply.
        sRequestIp = response.getRequestIp();
        if (response.getCode() == 0) {
            if (response.getResult() != null) {
                response.getResult().setRequestIp(sRequestIp);


                // Copies banned type, status, reason and break notice from their getters into the
                // matching M-prefixed setters on the same result object, before the callback sees
                // it.
                response.getResult().setMBannedType(response.getResult().getBannedType());
                response.getResult().setMStatus(response.getResult().getStatus());
                response.getResult().setMBannedReason(response.getResult().getBannedReason());
                response.getResult().setMBreakNotice(response.getResult().getBreakNotice());

                mResponceCallback.onSuccess(response.getResult(), response.getTimerClose());
            } else {
                // Reports a reply that parsed but has no result as a ParseError. It goes through
                // onError, so it is also uploaded as a net error event.
                onError(new ParseError());
            }
        } else {
            mResponceCallback.onFail(response.getCode(), response.getMsg(), response.getTimerClose());
        }
    }

    @Override
    protected void onError(VolleyError error) {
        int errorCode = ClientVolleyErrorCode.getVolleyErroryCode(error);
        // -1 is kept when there is no HTTP response, for example for the ParseError raised in
        // onSucceed.
        int statusCode = -1;
        if (error.networkResponse != null) {
            statusCode = error.networkResponse.statusCode;
        }

        mResponceCallback.onError(errorCode, error.getMessage());

        // The upload runs after the callback and includes this task's URL. serverId and roleId
        // come from the request, so for PreLoginTask they are whatever RequestCommon defaults to.
        FatigueDfgaApi.INSTANCE.uploadNetErrorEvent(mContext,
                mRequestCommon.getUserId(),
                mRequestCommon.getServerId(),
                mRequestCommon.getRoleId(),
                statusCode,
                errorCode,
                mUrl,
                error.getMessage());
    }
}
