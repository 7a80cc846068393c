/*
 * Signs and sends a form POST for one request object through Volley, and hands the parsed answer
 * or the error to the given listeners. post fills the timestamp and device fields, drops null
 * values, signs what is left and queues a TipNetRequest. Subclasses change only the device fields
 * and the signing. Each instance owns its queue, so stopAll affects only requests sent through it.
 */
package com.brimemex.fatigue.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.util.SignUtil;
import com.brimemex.fatigue.util.SystemUtil;
import com.brimemex.userterm.net.TipNetRequest;

import java.util.Iterator;

import javax.net.ssl.SSLSocketFactory;

/**
 * Sends one task's request on its own queue. The queue is made on the first post, so a subclass
 * that replaces a task's downloader leaves no idle queue behind.
 */
public class NetDownloader {
    /**
     * A 5000 ms timeout with no retries means a failed or slow request reports an error once,
     * after about 5 seconds.
     */
    private static final int DEFAULT_TIMEOUT_MS = 5000;
    private static final int DEFAULT_MAX_RETRIES = 0;
    private static final float DEFAULT_BACKOFF_MULTIPLIER = 1f;

    protected Context mContext;
    private RequestQueue mRequestQueue;
    private int mTimeoutMs = DEFAULT_TIMEOUT_MS;

    public NetDownloader(Context context) {
        // Only the application context is kept, so a downloader that outlives an Activity does not
        // hold on to it.
        mContext = context.getApplicationContext();
    }

    public <T> void post(String url, RequestCommon request,
                         String signKey, Class<T> typeClz, Response.Listener<T> responseListener,
                         Response.ErrorListener errorListener) {
        // The timestamp and device parameters are written into the request before it is signed.
        request.setTimestamp(String.valueOf(System.currentTimeMillis()));
        addParams(request);
        // A form cannot carry a null value, so such a key is neither signed nor sent.
        Iterator<String> values = request.getMap().values().iterator();
        while (values.hasNext()) {
            if (values.next() == null) {
                values.remove();
            }
        }
        // The request is signed after the nulls are removed, so the signature covers exactly the
        // fields TipNetRequest sends. Any change to the request after this step would not be
        // signed.
        String sign = signParams(request, signKey);
        TipNetRequest<T> rq = new TipNetRequest.Builder<T>().setUrl(url).setRequestBody(request)
                .setSign(sign).setSuccessListener(responseListener)
                .setErrorListener(errorListener).setResponseType(typeClz)
                .create();
        rq.setRetryPolicy(new DefaultRetryPolicy(mTimeoutMs,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTIPLIER));
        if (mRequestQueue == null) {
            // HurlStack gets no URL rewriter and the platform's default SSL socket factory.
            mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack(null,
                    (SSLSocketFactory) SSLSocketFactory.getDefault()));
        }
        mRequestQueue.add(rq);
    }

    protected String signParams(RequestCommon request, String signKey) {
        return SignUtil.getSign(signKey, request.getMap());
    }

    protected void addParams(RequestCommon request) {
        request.setDeviceName(SystemUtil.getModel());
        request.setUdid(SystemUtil.getDfgaUdid(mContext));
        request.setNdid(SystemUtil.getDeviceUUID(mContext));
    }

    /**
     * The new timeout applies to requests posted after this call; requests already queued keep
     * their own.
     */
    public void setTimeoutMs(int timeoutMs) {
        mTimeoutMs = timeoutMs;
    }

    /**
     * Stops the queue rather than cancelling single requests.
     */
    public void stopAll() {
        // Does nothing before the first post, when no queue exists yet.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }
}
