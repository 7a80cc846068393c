/*
 * Wraps a NetworkRequest's blocking task in an anonymous BaseHttpAsyncTask and turns that task's
 * result hooks into the four RequestCallback methods. execute reads the callback and the task from
 * the request, doInBackground calls the task on the worker thread, and each overridden hook
 * forwards the answer to the callback.
 */
package com.evdavan.sdk.net;

import android.content.Context;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;

/**
 * Runs a NetworkRequest's task off the UI thread and hands its answer to the request's callback,
 * with the SDK's usual handling of the answer codes (BaseHttpAsyncTask): 0 is success, 10004 an
 * invalid token (the account is logged out), -1 a network error, anything else a failure whose
 * message is shown.
 */
public class NetworkExecutor {

    /**
     * Created eagerly when the class loads. execute keeps nothing between calls, so every caller
     * can share this one instance.
     */
    private static final NetworkExecutor INSTANCE = new NetworkExecutor();

    /** The blocking call of a request; it runs on a worker thread. */
    public interface RequestTask {
        ApiResult onExecuteEvdavanNetworkInterface();
    }

    /** The answer of a request, on the UI thread. */
    public static class RequestCallback {
        /**
         * Every method does nothing by default, so a subclass overrides only the answers it needs
         * and the rest are dropped.
         */
        public void onSuccess(ApiResult result) {
        }

        public void onTokenInvalid(ApiResult result) {
        }

        public void onFail(ApiResult result) {
        }

        public void onNetworkError() {
        }
    }

    public static NetworkExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * @param showLoading whether the loading dialog with the request's message shows while it runs
     */
    public void execute(Context context, final NetworkRequest request, boolean showLoading) {
        // Read once before the task starts, so every answer of this run goes to this callback
        // object.
        final RequestCallback callback = request.getCallback();
        new BaseHttpAsyncTask(context, request.getLoadingMessage(), showLoading) {
            // Kept by doInBackground because onInvalidToken receives no result, and the
            // token-invalid callback still needs one to pass on.
            private ApiResult mResult;

            @Override
            protected Object doInBackground(Object[] params) {
                mResult = request.getTask().onExecuteEvdavanNetworkInterface();
                return mResult;
            }

            @Override
            protected void onSuccess(ApiResult response) {
                callback.onSuccess(response);
            }

            @Override
            protected void onInvalidToken() {
                callback.onTokenInvalid(mResult);
            }

            @Override
            protected void onFailure(ApiResult response) {
                // Code -1 goes to onNetworkError, which carries no result. Every other failing
                // code reaches onFail with its result.
                if (response.getCode() == -1) {
                    callback.onNetworkError();
                } else {
                    callback.onFail(response);
                }
            }
        }.startTask();
    }
}
