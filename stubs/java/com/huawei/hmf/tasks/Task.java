/*
 * Stand-in for the HMS task (outside code, com.huawei.hmf.tasks): the result of one asynchronous HMS
 * call. The call that made it completes it once, with a result or an exception; each listener runs on
 * the main thread once the task is complete.
 */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> mListeners = new ArrayList<>();
    private boolean mComplete;
    private Exception mException;

    /** Completes the task with a result; called by the HMS call that made it. */
    public void setResult(T result) {
        complete(null);
    }

    /** Completes the task with a failure; called by the HMS call that made it. */
    public void setException(Exception exception) {
        complete(exception);
    }

    private void complete(Exception exception) {
        List<OnCompleteListener<T>> listeners;
        synchronized (this) {
            if (mComplete) {
                throw new IllegalStateException("Task is already complete");
            }
            mComplete = true;
            mException = exception;
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (OnCompleteListener<T> listener : listeners) {
            notifyListener(listener);
        }
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!mComplete) {
                mListeners.add(listener);
                return this;
            }
        }
        notifyListener(listener);
        return this;
    }

    private void notifyListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }
}
