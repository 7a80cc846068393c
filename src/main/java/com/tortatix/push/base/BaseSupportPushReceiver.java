/*
 * Turns incoming broadcasts into PushCommand callbacks. onReceive parses the intent with
 * CommandParser, logs it, and dispatches on the action string to one of five handlers. Only the
 * registration result must be handled by subclasses. The other four hooks do nothing unless
 * overridden, and a broadcast with any other action is logged and dropped.
 */
package com.tortatix.push.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;

/**
 * BroadcastReceiver 消息接收监听
 */
public abstract class BaseSupportPushReceiver<T> extends BroadcastReceiver{

    @Override
    final public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Parsing happens before the action is checked, so it runs for every broadcast, including
        // ones no branch handles.
        PushCommand cmd = CommandParser.parse(intent);
        Logger.info("BaseSupportPushReceiver onReceive() action = " + action + " data = " + cmd.toString());
        if ("com.brimemex.push.ACTION_RECEIVE_NOTIFICATION".equals(action)){
            onReceiveNotification(context, cmd);
        }
        else if ("com.brimemex.push.ACTION_RECEIVE_NOTIFICATION_CLICK".equals(action)){
            onReceiveNotificationClick(context, cmd);
        }
        else if ("com.brimemex.push.ACTION_RECEIVE_COMMAND_RESULT".equals(action)){
            onReceiveCommandResult(context, cmd);
        }
        else if ("com.brimemex.push.ACTION_RECEIVE_MESSAGE".equals(action)){
            onReceiveMessage(context,cmd);
        }
        else if (PushCommandSender.ACTION_RECEIVE_REGISTER_RESULT.equals(action)){
            onRegisterResult(context, cmd);
        }
    }

    /**
     * Unpacks the result code and content so subclasses receive plain values instead of the
     * command object.
     */
    public final void onRegisterResult(Context context , PushCommand cmd) {
        String content = cmd.getContent();
        int resultCode = cmd.getResultCode();
        onRegisterResult(context, resultCode, content);
    }

    /**
     * 第三方推送注册结果
     */
    public abstract void onRegisterResult(Context context , int resultCode, String result);

    /**
     * 收到通知提醒
     */
    public void onReceiveNotification(Context context,PushCommand cmd){

    }

    /**
     * 通知被点击
     */
    public void onReceiveNotificationClick(Context context,PushCommand cmd){

    }
    /**
     * 收到指令执行结果
     */
    public void onReceiveCommandResult(Context context,PushCommand cmd){
    }
    /**
     * 收到在线消息
     */
    public void onReceiveMessage(Context context,PushCommand cmd){
    }
}
