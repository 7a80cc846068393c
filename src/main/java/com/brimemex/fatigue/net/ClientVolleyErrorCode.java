/*
 * Turns a Volley failure into a negative client code, so callers can report network faults through
 * the same int as server error codes.
 */
package com.brimemex.fatigue.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 客户端网络错误码：负数，与服务器返回的错误码区分
 */
public class ClientVolleyErrorCode {
    public static final int NO_CONNECTION_ERROR = -1;
    public static final int AUTH_FAILURE_ERROR = -2;
    public static final int SERVER_ERROR = -3;
    public static final int PARSE_ERROR = -4;
    public static final int TIMEOUT_ERROR = -5;
    public static final int UNKNOWN_ERROR = -6;

    public static int getVolleyErroryCode(VolleyError error) {
        // Types are checked in this order. A plain NetworkError that is not a NoConnectionError,
        // any other VolleyError subclass, or null all give -6. For example, a TimeoutError gives
        // -5.
        if (error instanceof TimeoutError) {
            return TIMEOUT_ERROR;
        } else if (error instanceof NoConnectionError) {
            return NO_CONNECTION_ERROR;
        } else if (error instanceof AuthFailureError) {
            return AUTH_FAILURE_ERROR;
        } else if (error instanceof ServerError) {
            return SERVER_ERROR;
        } else if (error instanceof ParseError) {
            return PARSE_ERROR;
        }
        return UNKNOWN_ERROR;
    }
}
