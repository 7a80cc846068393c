/*
 * Moves the init result to the main thread. InitRunnable sends a message, and handleMessage, which
 * runs on the main looper, unpacks it and calls the callback the message carries.
 */
package com.peldevik.sdk.plug;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The manager's handler on the main thread: brings the init result from the InitRunnable thread
 * to the caller's callback.
 */
public class MainHandler extends Handler {
    static final int MSG_INIT_RESULT = 1;

    public MainHandler(CmgePlugManager manager) {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        if (msg.what == MSG_INIT_RESULT) {
            // arg1: relateID, arg2: amount, obj: the caller's callback
            ((CmgeInitResultIml) msg.obj).initResult(msg.arg1, msg.arg2);
        }
    }
}
