/*
 * Base for one-shot signed POST requests. The constructor fixes the URL, sign key and expected
 * response class. execute() then sends getRequest() through mNetDownloader and sends the parsed
 * body to onSucceed, or the VolleyError to onError. In both branches release() runs right after
 * the subclass hook, stopping everything on that downloader, so one task object serves one
 * exchange.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.net.ClientVolleyErrorCode;
import com.brimemex.fatigue.net.NetDownloader;
import com.brimemex.fatigue.util.LogUtil;

/**
 * 请求的解析结果由每个子类根据需要来处理
 */
public abstract class BaseTask<T> {
    private static final String TAG = "BaseTask";
    /**
     * Protected so subclass constructors can swap it, as ExchangeCdkeyTask and QueryCdkeyTask do.
     * The NetDownloader built in this constructor is then dropped before any request is sent.
     */
    protected NetDownloader mNetDownloader;
    private String mSignKey;
    private Class<T> responseType;
    private String mUrl;

    /**
     * Package-private: tasks are only built inside this package, through subclass factories.
     */
    BaseTask(Activity activity, String signKey, String url, Class<T> responseType) {
        mSignKey = signKey;
        mUrl = url;
        this.responseType = responseType;
        mNetDownloader = new NetDownloader(activity);
    }

    private void executeRequest() {
        // getRequest() is called here, at send time, not in the constructor. A subclass sets its
        // request field after super() returns, and it is read only now.
        mNetDownloader.post(mUrl,
                getRequest(),
                mSignKey,
                responseType,
                new Response.Listener<T>() {

                    @Override
                    public void onResponse(T response) {
                        BaseTask.this.onSucceed(response);
                        // release() comes after onSucceed, so the hook finishes with the
                        // downloader still live before stopAll() runs.
                        release();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error may be null here. Logging is guarded, but the null is still handed
                        // to onError unchanged.
                        if (error != null) {
                            if (error.networkResponse != null) {
                                LogUtil.d(TAG, "statusCode = " + error.networkResponse.statusCode);
                            }
                            LogUtil.d(TAG, "volleyErrorCode = " + ClientVolleyErrorCode.getVolleyErroryCode(error) + ", volleyError = " + error.getMessage());
                        }
                        BaseTask.this.onError(error);
                        release();
                    }
                });
    }

    public void execute() {
        executeRequest();
    }

    /**
     * Forwards to whichever downloader is current. Subclasses replace theirs inside their
     * constructors, so a caller can only ever reach the final one.
     */
    public void setTimeoutMs(int timeoutMs) {
        if (mNetDownloader != null) {
            mNetDownloader.setTimeoutMs(timeoutMs);
        }
    }

    void release() {
        if (mNetDownloader != null) {
            mNetDownloader.stopAll();
        }
    }

    protected abstract void onSucceed(T response);

    protected abstract void onError(VolleyError error);

    public abstract RequestCommon getRequest();
}
