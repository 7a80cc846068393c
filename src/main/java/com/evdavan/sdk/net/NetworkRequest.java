/*
 * An immutable request assembled by its Builder. Each setter returns the builder so calls chain,
 * and build copies the three values into a new NetworkRequest that NetworkExecutor then reads
 * through the getters.
 */
package com.evdavan.sdk.net;

/**
 * One request for NetworkExecutor: the blocking task, the callback for its answer and the text of
 * the loading dialog.
 */
public class NetworkRequest {

    private final String mLoadingMessage;
    private final NetworkExecutor.RequestCallback mCallback;
    private final NetworkExecutor.RequestTask mTask;

    /**
     * The values are copied here, so setting the builder again after build does not change this
     * request.
     */
    private NetworkRequest(Builder builder) {
        mLoadingMessage = builder.mLoadingMessage;
        mCallback = builder.mCallback;
        mTask = builder.mTask;
    }

    public String getLoadingMessage() {
        return mLoadingMessage;
    }

    public NetworkExecutor.RequestCallback getCallback() {
        return mCallback;
    }

    public NetworkExecutor.RequestTask getTask() {
        return mTask;
    }

    public static class Builder {
        private String mLoadingMessage;
        private NetworkExecutor.RequestCallback mCallback;
        private NetworkExecutor.RequestTask mTask;

        public Builder setLoadingMessage(String loadingMessage) {
            mLoadingMessage = loadingMessage;
            return this;
        }

        public Builder setCallback(NetworkExecutor.RequestCallback callback) {
            mCallback = callback;
            return this;
        }

        public Builder setTask(NetworkExecutor.RequestTask task) {
            mTask = task;
            return this;
        }

        /**
         * build does no checks and unset fields stay null. NetworkExecutor uses the callback and
         * the task directly, so both must be set before executing.
         */
        public NetworkRequest build() {
            return new NetworkRequest(this);
        }
    }
}
