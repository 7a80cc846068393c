/*
 * Receives HMS push callbacks: incoming messages are only logged, while each new token is
 * forwarded to PushCommandSender as a success command.
 */
package com.tortatix.push.core.huawei;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.tortatix.push.base.PushCommandSender;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;

/**
 * HMS推送服务
 */

public class HmsSupportMessageService extends HmsMessageService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.info("---HmsSupportMessageService---onMessageReceived remoteMessage#getData :: "+remoteMessage.getData());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A message without a notification part logs null instead of a body.
        Logger.info("---HmsSupportMessageService---onMessageReceived remoteMessage#getNotification :: "+(notification == null ? null : notification.getBody()));

    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.info("---HmsSupportMessageService---Hms Token from Service");
        // Uses code 200 and result code 2021, the same values HuaweiPushClient sends when it
        // fetches a token itself, so receivers handle both sources alike.
        PushCommandSender.sendCommand(getApplicationContext(),new PushCommand.Builder()
                .setCode(200)
                .setContent(token)
                .setResultCode(2021)
                .build());
    }
}
