/*
 * Sends tip requests over Volley for TipBaseTask. Each instance owns a RequestQueue built on the
 * application context. post stamps the request with the current time and a JSON device record,
 * signs the request map, and builds a TipNetRequest with the sign, listeners and response class.
 * It then enqueues that request with a single 2-second attempt. stopAll shuts the queue down.
 */
package com.brimemex.userterm.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.brimemex.framework.base.device.DeviceUtils;
import com.brimemex.userterm.JsonHelper;
import com.brimemex.userterm.net.bean.Device;
import com.brimemex.userterm.net.bean.TipRequestCommon;

import javax.net.ssl.SSLSocketFactory;

class TipNetDownloader {
    /**
     * Together with zero retries and a 1.0 backoff, each request gets one attempt lasting up to
     * 2000 ms. The backoff multiplier has no effect because there is no retry.
     */
    private static final int DEFAULT_TIMEOUT_MS = 2000;
    private static final int DEFAULT_MAX_RETRIES = 0;
    private static final float DEFAULT_BACKOFF_MULTIPLIER = 1f;

    private Context mContext;
    private RequestQueue mRequestQueue;

    TipNetDownloader(Context context) {
        // Keeps only the application context, so the queue does not hold on to the Activity passed
        // in by the task.
        mContext = context.getApplicationContext();
        // Passing null as the first HurlStack argument means URLs are not rewritten. Connections
        // use the JVM default SSLSocketFactory.
        mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack(null,
                (SSLSocketFactory) SSLSocketFactory.getDefault()));
    }

    <T> void post(String url, TipRequestCommon request,
                    String signKey, Class<T> typeClz, Response.Listener<T> responseListener,
                    Response.ErrorListener errorListener) {
        // Order matters here: the timestamp and device fields are set before signParams reads
        // request.getMap(), so the signature reflects the map as it stands after both are added.
        request.setTimestamp(String.valueOf(System.currentTimeMillis()));
        addParams(request);
        String sign = signParams(request, signKey);
        TipNetRequest.Builder<T> requestBuilder = new TipNetRequest.Builder<>();
        TipNetRequest rq = requestBuilder.setUrl(url).setRequestBody(request)
                .setSign(sign).setSuccessListener(responseListener)
                .setErrorListener(errorListener).setResponseType(typeClz)
                .create();
        // Applied to this request only. Other requests keep Volley's own default retry policy.
        rq.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTIPLIER));
        mRequestQueue.add(rq);
    }

    private String signParams(TipRequestCommon request, String signKey) {
        return SignUtil.getSign(signKey, request.getMap());
    }

    /**
     * Sends the device UUID as the ndid field of a Device object, serialized to JSON and stored on
     * the request as a string.
     */
    private void addParams(TipRequestCommon request) {
        String ndid = DeviceUtils.getDeviceUUID(mContext);
        Device device = new Device();
        device.setNdid(ndid);
        request.setDevice(JsonHelper.toJson(device, Device.class));
    }

    /**
     * Stops the queue's dispatchers. After this, the instance cannot process requests added later.
     */
    public void stopAll() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }
}
