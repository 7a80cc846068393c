package com.tortatix.push.base;

import android.content.Context;

/**
 * 推送客户端接口，PushAgent 经 PushClientHandler 代理调用
 */
public interface PushClient {

    /**
     * 初始化客户端（请求 token）并创建通知渠道
     */
    void start();

    /**
     * 注册结果（token）交回客户端
     */
    void onToken(String token);

    /**
     * 当前设备是否支持该厂商推送
     */
    boolean isSupported(Context context);

    /**
     * 打开推送，结果经 callback 回传
     */
    void openPush(OpenCallback callback);
}
