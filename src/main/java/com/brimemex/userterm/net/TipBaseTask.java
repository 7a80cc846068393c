/*
 * Base for one signed POST task whose response is parsed into type T. The constructor creates a
 * TipNetDownloader with its own request queue. execute obtains the subclass's request body through
 * getRequest and posts it with the sign key and response class. The success listener calls
 * onSucceed and the error listener calls onError, and both then call release, which stops the
 * queue. Subclasses supply the body and handle the two outcomes.
 */
package com.brimemex.userterm.net;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.net.ClientVolleyErrorCode;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.userterm.net.bean.TipRequestCommon;

public abstract class TipBaseTask<T> {
	private final static String TAG = "TipBaseTask";
    /**
     * Created per task, so each task has its own Volley queue, and release stops only that queue.
     */
    private TipNetDownloader mNetDownloader;
    private String mUrl;
    private Class<T> responseType;

    private String mSignKey;

    public TipBaseTask(Activity activity, String signKey, String url, Class<T> responseType) {
        mSignKey = signKey;
        mUrl = url;
        this.responseType = responseType;
        mNetDownloader = new TipNetDownloader(activity);
    }

    private void executeRequest() {
        // getRequest is read at execution time, and the downloader adds a timestamp and device
        // data to that same object before sending.
        mNetDownloader.post(mUrl, getRequest(), mSignKey, responseType, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                onSucceed(response);
                // release runs after the subclass callback, so the callback finishes before the
                // queue stops. Once stopped, this task's queue no longer dispatches requests.
                release();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The null check only guards the logging. onError still receives whatever Volley
                // passed, including null.
                if (volleyError != null) {
                    if(volleyError.networkResponse != null)
                        LogUtil.d(TAG,
                                "statusCode = " + volleyError.networkResponse.statusCode);
                    LogUtil.d(
                            TAG,
                            "volleyErrorCode = "
                                    + ClientVolleyErrorCode
                                    .getVolleyErroryCode(volleyError) + ", volleyError = "
                                    + volleyError.getMessage());
                }
                onError(volleyError);
                release();
            }
        });
    }
    public void execute() {
        executeRequest();
    }


    void release() {
        if(mNetDownloader != null) {
            mNetDownloader.stopAll();
        }
    }

    public abstract TipRequestCommon getRequest();

    protected abstract void onSucceed(T response);

    protected abstract void onError(VolleyError volleyError);
}
