/*
 * Asks the server whether the user has agreed to the tips and passes the answer to a
 * TipCheckCallback. The constructor wraps that callback in a TipIResponseCallback adapter. As a
 * result, the outer callback's getWhetherAgreeTips receives the parsed WhetherAgreeTips on success
 * and null on a non-zero code or any error. Request building, signing and posting come from
 * TipBaseTask, exactly as for the agree task.
 */
package com.brimemex.userterm.net;

import android.app.Activity;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.fatigue.net.ClientVolleyErrorCode;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.userterm.net.bean.TipRequestCommon;
import com.brimemex.userterm.net.bean.WhetherAgreeTips;
import com.brimemex.userterm.net.callback.TipCheckCallback;
import com.brimemex.userterm.net.callback.TipIResponseCallback;

public class CheckTipTask extends TipBaseTask<WhetherAgreeTips> {
    private static String sUrl = "https://apidev.example/newapi/tips/check";
    private static final String TAG = FatiguePlatform.class.getSimpleName();

    private TipRequestCommon mRequestCommon;
    private TipIResponseCallback mResponseCallback;

    public static CheckTipTask newTask(Activity activity, int appID,
                                       String signKey, int channel, TipCheckCallback callback) {
        TipRequestCommon requestCommon = new TipRequestCommon(appID, channel);
        return new CheckTipTask(activity, signKey, requestCommon, callback);
    }

    private CheckTipTask(Activity activity, String signKey,
                         TipRequestCommon requestCommon, TipCheckCallback callback) {
        super(activity, signKey, sUrl, WhetherAgreeTips.class);
        mRequestCommon = requestCommon;
        // Collapses the three outcomes into one method, so callers see success or null. The
        // onSuccess path also logs the result field.
        mResponseCallback = new TipIResponseCallback<WhetherAgreeTips>() {
            @Override
            public void onSuccess(WhetherAgreeTips agreeTips) {
                LogUtil.d(TAG, "status:" + agreeTips.getResult());
                callback.getWhetherAgreeTips(agreeTips);
            }

            @Override
            public void onFail(int errorCode, String message) {
                LogUtil.d(TAG, "onFail code:" + errorCode + " msg:" + message);
                callback.getWhetherAgreeTips(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                LogUtil.d(TAG, "onError code:" + errorCode + " msg:" + message);
                callback.getWhetherAgreeTips(null);
            }
        };
    }

    @Override
    protected void onSucceed(WhetherAgreeTips agreeTips) {
        LogUtil.d(TAG, "code: " + agreeTips.getCode() + ", message: " +
                agreeTips.getMsg());
        if (agreeTips.getCode() == 0) {
            // A code of 0 is not enough by itself: the result field must also be present.
            // Otherwise the reply goes through onError as a ParseError, and the caller again gets
            // null.
            if (agreeTips.getResult() != null) {
                mResponseCallback.onSuccess(agreeTips);
            } else {
                onError(new ParseError());
            }
        } else {
            mResponseCallback.onFail(agreeTips.getCode(), agreeTips.getMsg());
        }
    }

    @Override
    protected void onError(VolleyError e) {
        // Shared by real network failures and the null-result case above, so both end in
        // getWhetherAgreeTips(null).
        int errorCode = ClientVolleyErrorCode.getVolleyErroryCode(e);
        mResponseCallback.onError(errorCode, e.getMessage());
    }

    @Override
    public TipRequestCommon getRequest() {
        return mRequestCommon;
    }
}
