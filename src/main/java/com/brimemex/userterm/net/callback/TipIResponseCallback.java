/*
 * Generic result callback: T is the parsed answer type given to onSuccess, and failures pass a
 * code and a message.
 */
package com.brimemex.userterm.net.callback;

/**
 * One of the three is called per request: success, a server code other than 0, or a client-side
 * (volley) error code.
 */
public interface TipIResponseCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String message);

    void onError(int code, String message);
}
