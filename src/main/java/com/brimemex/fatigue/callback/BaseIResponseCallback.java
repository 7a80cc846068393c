/*
 * Typed result callback: success with parsed data and raw response, or failure/error codes.
 */
package com.brimemex.fatigue.callback;

public interface BaseIResponseCallback<T> {

    void onSuccess(T baseData, String response);

    void onFail(int code, String msg);

    void onError(int code, String msg);
}
