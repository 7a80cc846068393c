/*
 * Rebuilds a PushCommand from a broadcast's extras, using the same keys PushCommandSender writes.
 */
package com.tortatix.push.base;

import android.content.Intent;

import com.tortatix.push.base.message.PushCommand;

/**
 * 从广播中读出 PushCommandSender 写入的指令；没有指令的广播得到一个空指令，从不返回 null
 */
public class CommandParser {

    public static PushCommand parse(Intent intent) {
        // Missing int extras become 0 and missing content becomes null, so an empty broadcast
        // parses as code 0, resultCode 0, content null.
        return new PushCommand.Builder()
                .setCode(intent.getIntExtra(PushCommandSender.EXTRA_CODE, 0))
                .setResultCode(intent.getIntExtra(PushCommandSender.EXTRA_RESULT_CODE, 0))
                .setContent(intent.getStringExtra(PushCommandSender.EXTRA_CONTENT))
                .build();
    }
}
