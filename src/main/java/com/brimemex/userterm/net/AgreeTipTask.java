/*
 * Sends the agree-to-tips request for one app and channel, then reports the outcome to a
 * TipIResponseCallback. newTask builds the TipRequestCommon, and the inherited execute posts it
 * signed with signKey. The base class then calls onSucceed for a parsed reply or onError for a
 * transport failure. A reply code of 0 goes to onSuccess, any other code goes to onFail with the
 * server message, and Volley errors go to onError with a mapped code.
 */
package com.brimemex.userterm.net;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.fatigue.net.ClientVolleyErrorCode;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.userterm.net.bean.TipRequestCommon;
import com.brimemex.userterm.net.callback.TipIResponseCallback;

public class AgreeTipTask extends TipBaseTask<TipResponseCommon> {
	/**
	 * Static and not final, so all AgreeTipTask instances share this endpoint and any reassignment
	 * affects them all.
	 */
	private static String sUrl = "https://apidev.example/newapi/tips/agree";
	/**
	 * Borrows FatiguePlatform's simple name as its tag, so these logs appear under the same tag as
	 * that class.
	 */
	private static final String TAG = FatiguePlatform.class.getSimpleName();

	private TipRequestCommon mRequestCommon;
	private TipIResponseCallback mResponseCallback;

	public static AgreeTipTask newTask(Activity activity, int appID,
									   String signKey, int channel, TipIResponseCallback callback) {
		TipRequestCommon requestCommon = new TipRequestCommon(appID, channel);
		return new AgreeTipTask(activity, signKey, requestCommon, callback);
	}

	private AgreeTipTask(Activity activity, String signKey,
						 TipRequestCommon requestCommon, TipIResponseCallback responseCallback) {
		super(activity, signKey, sUrl, TipResponseCommon.class);
		mRequestCommon = requestCommon;
		mResponseCallback = responseCallback;
	}

	@Override
	protected void onSucceed(TipResponseCommon response) {
		LogUtil.d(TAG, "code: " + response.getCode() + ", message: " +
				response.getMsg());
		// Only a code of exactly 0 counts as success. For example, a reply with code 1003 reaches
		// onFail(1003, msg).
		if (response.getCode() == 0) {
			mResponseCallback.onSuccess(response);
		} else {
			mResponseCallback.onFail(response.getCode(), response.getMsg());
		}
	}

	@Override
	protected void onError(VolleyError e) {
		// Converts the Volley error into a numeric client code, and the callback receives that
		// code together with the exception message.
		int errorCode = ClientVolleyErrorCode.getVolleyErroryCode(e);
		mResponseCallback.onError(errorCode, e.getMessage());
	}

	@Override
	public TipRequestCommon getRequest() {
		return mRequestCommon;
	}
}
