/*
 * Queries redeem-code state for one user and server and reports the outcome to a
 * BaseIResponseCallback. It uses the same request shape and downloader swap as ExchangeCdkeyTask,
 * but without an exchange code. A reply with code 0 and no result is not passed on as success: it
 * is turned into a ParseError and reported through onError.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.BaseIResponseCallback;
import com.brimemex.fatigue.cdkey.net.bean.QueryCdkey;
import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.fatigue.net.ClientVolleyErrorCode;
import com.brimemex.fatigue.net.NewNetDownloader;
import com.brimemex.fatigue.util.LogUtil;

public class QueryCdkeyTask extends BaseTask<QueryCdkey> {
    private static final String TAG = FatiguePlatform.class.getSimpleName();
    private static String sUrl = "https://apidev.example/newapi/actcode/query";
    private RequestCommon mRequestCommon;
    private BaseIResponseCallback mResponseCallback;

    public static QueryCdkeyTask newTask(Activity activity, int appId, int serverId, String signKey, String userId, String token, BaseIResponseCallback responseCallback) {
        RequestCommon bean = new RequestCommon(appId);
        bean.setUserId(userId);
        bean.setToken(token);
        bean.setServerId(serverId);
        return new QueryCdkeyTask(activity, signKey, bean, responseCallback);
    }

    private QueryCdkeyTask(Activity activity, String signKey, RequestCommon requestCommon, BaseIResponseCallback responseCallback) {
        super(activity, signKey, sUrl, QueryCdkey.class);
        // Replaces the NetDownloader that BaseTask's constructor just created. The query is always
        // sent through NewNetDownloader.
        mNetDownloader = new NewNetDownloader(activity);
        mRequestCommon = requestCommon;
        mResponseCallback = responseCallback;
    }

    @Override
    protected void onSucceed(QueryCdkey response) {
        LogUtil.d(TAG, "code: " + response.getCode() + ", message: " + response.getMsg());
        if (response.getCode() == 0) {
            // Code 0 alone is not enough: a missing result is turned into a parse failure. onError
            // is called directly, so the caller gets the client code for ParseError, not onFail.
            if (response.getResult() != null) {
                mResponseCallback.onSuccess(response, response.getMsg());
            } else {
                onError(new ParseError());
            }
        } else {
            mResponseCallback.onFail(response.getCode(), response.getMsg());
        }
    }

    @Override
    protected void onError(VolleyError error) {
        // A ParseError raised above has no networkResponse. Only its mapped code and message reach
        // the callback.
        int errorCode = ClientVolleyErrorCode.getVolleyErroryCode(error);
        mResponseCallback.onError(errorCode, error.getMessage());
    }

    @Override
    public RequestCommon getRequest() {
        return mRequestCommon;
    }
}
