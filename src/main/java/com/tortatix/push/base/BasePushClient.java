/*
 * Gives push clients a shared base. start() runs the subclass init with the stored context and
 * credentials, then, on Android O and above, reads a JSON list of channel settings from assets and
 * registers notification channels and groups. Subclass results are wrapped into PushCommand
 * objects with code 200 or 400 and passed to PushCommandSender with the caller's result code and
 * content. The notificationManager field is set only during channel creation, so the channel
 * helpers must be reached through that path.
 */
package com.tortatix.push.base;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.push.base.config.ChannelConfig;
import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;
import com.tortatix.push.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 推送客户端基类封装:
 *    1:统一消息回调
 *    2:统一通道config配置文件读取
 */
public  abstract  class BasePushClient implements  PushClient {
    /**
     * Starts as an empty string rather than null, so a client built with the context-only
     * constructor still passes non-null values to init.
     */
    protected String appId = "";
    protected String appKey = "";
    protected  Context context;
    protected NotificationManager notificationManager;
    public BasePushClient(Context context) {
        this.context = context;
    }

    public BasePushClient(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * 发送成功的情况下，统一在此做结果回调，由具体的客户端实现回传内容以及结果码
     */
    protected void sendSuccess(int resultCode,String content) {
        // Code 200 marks success; the subclass-supplied resultCode tells receivers which operation
        // the content belongs to.
        PushCommand pushCommand = new PushCommand.Builder().setCode(200)
                .setContent(content)
                .setResultCode(resultCode)
                .build();
        PushCommandSender.sendCommand(context,pushCommand);
    }

    /**
     * 发送失败的情况下，统一在此做结果回调，由具体的客户端实现失败信息以及结果码
     */
    protected void sendFailure(int resultCode,String content) {
        // Same as sendSuccess but with code 400, so receivers can tell failures apart by code
        // alone.
        PushCommand pushCommand = new PushCommand.Builder().setCode(400)
                .setContent(content)
                .setResultCode(resultCode)
                .build();
        PushCommandSender.sendCommand(context,pushCommand);
    }

    /**
     * Returns the whole asset as text, or null if opening or reading throws an IOException, after
     * printing the wrapped exception.
     */
    private String readAssetFile(String filename) {
        try {
            InputStream inputStream = context.getAssets().open(filename);
            return StreamUtils.readString(inputStream);
        } catch (IOException e) {
            new PushClientInitException("Open push_sdk_channel_config_file.config failed.",e).printStackTrace();
        }
        return null;
    }

    /**
     * 从 assets 中读取渠道的配置文件，并根据文件创建渠道
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = context.getSystemService(NotificationManager.class);
            // A missing or unreadable file yields null here; Gson returns null for null input, so
            // the else branch falls back to the default channel.
            String channelFileContent = readAssetFile("push_sdk_channel_config_file.config");
            Logger.info("---AbsSupportPushClient---readPushChannelConfig config :: " + channelFileContent);
            Gson gson = new Gson();
            Type type = new TypeToken<List<ChannelConfig>>() {
            }.getType();
            List<ChannelConfig> channelConfigList = gson.fromJson(channelFileContent, type);
            // An empty JSON array also takes the default path, while each listed entry is checked
            // on its own in createChannel.
            if (channelConfigList != null && channelConfigList.size() > 0) {
                for (int i = 0; i < channelConfigList.size(); i++) {
                    ChannelConfig config = channelConfigList.get(i);
                    createChannel(config);
                }
            } else {
                createDefaultChannel();
            }
        }
    }

    @Override
    public void start() {
        // init runs before channels are created, and channel creation goes ahead whatever init
        // does.
        init(context,appId,appKey);
        createNotificationChannels();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(ChannelConfig config) {
        // A group is created only when both gId and gName are non-empty, but a channel is created
        // only when id, name and description are all set.
        if (config != null && config.isAllParamsValid()) {
            if (config.checkNotNull(config.getgId()) && config.checkNotNull(config.getgName())) {
                NotificationChannelGroup channelGroup = new NotificationChannelGroup(config.getgId(),
                        config.getgName());
                notificationManager.createNotificationChannelGroup(channelGroup);
            }
            NotificationChannel channel = new NotificationChannel(config.getId(), config.getName(), config.getImportance());
            channel.setDescription(config.getDescription());
            notificationManager.createNotificationChannel(channel);
            Logger.info("---AbsSupportPushClient---createNotificationChannel :: " + channel.toString());
        } else {
            // An invalid entry is replaced by the default channel rather than skipped; this cannot
            // recurse, because the default config has every required field set.
            createDefaultChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createDefaultChannel() {
        Logger.info("push_sdk_channel_config_file config incorrect , use default channel config...");
        // Group id and channel id are both "0", with importance IMPORTANCE_DEFAULT.
        createChannel(new ChannelConfig("0", "默认", "0", "默认", "默认",
                NotificationManager.IMPORTANCE_DEFAULT));
    }

    public abstract void init(Context context, String appId, String appKey);
}
