/*
 * Packs a PushCommand's code, result code and content into extras of a broadcast sent only to this
 * app's package; CommandParser reads the same keys back on the receiving side.
 */
package com.tortatix.push.base;

import android.content.Context;
import android.content.Intent;

import com.tortatix.push.base.message.PushCommand;

/**
 * 把厂商的注册结果以广播发给本应用的 BaseSupportPushReceiver
 */
public class PushCommandSender {
    public static final String ACTION_RECEIVE_REGISTER_RESULT = "com.brimemex.push.ACTION_RECEIVE_REGISTER_RESULT";
    /**
     * Package-private, so only classes in this package use the keys directly.
     */
    static final String EXTRA_CODE = "push_command_code";
    static final String EXTRA_RESULT_CODE = "push_command_result_code";
    static final String EXTRA_CONTENT = "push_command_content";

    public static void sendCommand(Context context, PushCommand command) {
        Intent intent = new Intent(ACTION_RECEIVE_REGISTER_RESULT);
        // Only this app's receivers get the token.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CODE, command.getCode());
        intent.putExtra(EXTRA_RESULT_CODE, command.getResultCode());
        intent.putExtra(EXTRA_CONTENT, command.getContent());
        // sendBroadcast returns at once and receivers run later, so the caller learns nothing
        // about delivery here.
        context.sendBroadcast(intent);
    }
}
