/*
 * The Volley request that NetDownloader queues: the request object's map plus the signature go out
 * as POST form fields, and the reply is parsed with Gson into the class given to the Builder.
 * Parsing runs on Volley's network thread and success delivery runs on the main thread. Any kind
 * of failure reaches the error listener from the Builder.
 */
package com.brimemex.userterm.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brimemex.fatigue.bean.RequestCommon;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the request map plus "sign" form-encoded and parses the JSON answer into the response
 * type. Built through Builder.
 */
public class TipNetRequest<T> extends Request<T> {
    private static final String SIGN_KEY = "sign";

    private final RequestCommon mRequestBody;
    private final String mSign;
    private final Response.Listener<T> mSuccessListener;
    private final Class<T> mResponseType;

    private TipNetRequest(Builder<T> builder) {
        // The error listener goes to Volley's Request, which calls it for network, HTTP and parse
        // failures.
        super(Method.POST, builder.url, builder.errorListener);
        mRequestBody = builder.requestBody;
        mSign = builder.sign;
        mSuccessListener = builder.successListener;
        mResponseType = builder.responseType;
        // Each answer depends on the request, so none is kept.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        // The map is copied, so adding the signature never alters the request object. A field
        // already named sign would be overwritten.
        Map<String, String> params = new HashMap<>(mRequestBody.getMap());
        params.put(SIGN_KEY, mSign);
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from the Content-Type header, falling back to UTF-8 when none is
            // given.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = new Gson().fromJson(json, mResponseType);
            // Gson returns null for an empty body, which is reported as a parse error rather than
            // as a null success.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Without a success listener, the parsed answer is dropped.
        if (mSuccessListener != null) {
            mSuccessListener.onResponse(response);
        }
    }

    /**
     * No field is checked here. url, requestBody and responseType must all be set, since the
     * request reads them when it is sent and parsed.
     */
    public static class Builder<T> {
        private String url;
        private RequestCommon requestBody;
        private String sign;
        private Response.Listener<T> successListener;
        private Response.ErrorListener errorListener;
        private Class<T> responseType;

        public Builder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> setRequestBody(RequestCommon requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        public Builder<T> setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public Builder<T> setSuccessListener(Response.Listener<T> successListener) {
            this.successListener = successListener;
            return this;
        }

        public Builder<T> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public Builder<T> setResponseType(Class<T> responseType) {
            this.responseType = responseType;
            return this;
        }

        public TipNetRequest<T> create() {
            return new TipNetRequest<>(this);
        }
    }
}
