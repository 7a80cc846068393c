/*
 * Single entry point for push: the caller sets a device id and app key, then openPush picks the
 * first vendor client that reports support, registers a receiver for registration broadcasts and
 * starts the client once. Later openPush calls reuse that client and only ask it to open again.
 * Tokens arrive at the inner receiver, which forwards them to the active client through
 * onRegisterResult. destroy drops the receiver and client, so a later openPush sets both up again;
 * the methods that change this state are synchronized on the one instance.
 */
package com.tortatix.push;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.tortatix.push.base.BaseSupportPushReceiver;
import com.tortatix.push.base.OpenCallback;
import com.tortatix.push.base.PushClient;
import com.tortatix.push.base.PushClientHandler;
import com.tortatix.push.base.PushCommandSender;
import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.core.huawei.HuaweiPushClient;
import com.tortatix.push.util.Logger;

import java.lang.reflect.Proxy;
import java.util.UUID;

/**
 * 推送入口:
 *    1:选出本机支持的厂商客户端，经 PushClientHandler 代理启动并打开推送
 *    2:厂商的注册结果（token）由 PushResultReceiver 交回
 */
public class PushAgent {
    private static final String PREFS = "push_sdk";
    private static final String KEY_DEVICE_ID = "device_id";

    private static PushAgent instance;

    private final Context context;
    private String deviceId;
    private String appKey;
    /**
     * Set by openPush and released by destroy.
     */
    private PushClient client;
    /**
     * Registered in the same step that sets client, and released together with it in destroy.
     */
    private PushResultReceiver receiver;

    /**
     * 打开推送的结果回调
     */
    public interface OnPushOpenCallBack extends OpenCallback {
    }

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the instance outlives activities without
            // holding one; the context passed on later calls is ignored here.
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 本机的设备id：首次调用时生成并保存，之后不变
     */
    public synchronized String getDeviceId() {
        // The id lives in the push_sdk prefs file, so clearing app data yields a new id on the
        // next call.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * Must run before openPush, which rejects null or empty values; nothing is checked here.
     */
    public synchronized void initAppInfo(String deviceId, String appKey) {
        this.deviceId = deviceId;
        this.appKey = appKey;
    }

    public void setShowLog(boolean showLog) {
        Logger.setShowLog(showLog);
    }

    /**
     * 打开推送：参数未设置时回调 RESULT_INVALIDE_PARAMS_ERROR，没有支持的厂商客户端时回调 RESULT_NOT_SUPPORT
     */
    public synchronized void openPush(Context context, OnPushOpenCallBack callback) {
        // TextUtils.isEmpty covers both null and "", so calling openPush before initAppInfo fails
        // with the params error.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(appKey)) {
            Logger.error("---PushAgent---initAppInfo needs a device id and an app key");
            notifyOpenFail(callback, PushClientInitException.RESULT_INVALIDE_PARAMS_ERROR);
            return;
        }
        // Only the first successful call registers the receiver and starts the client; after a
        // RESULT_NOT_SUPPORT failure the next call searches again.
        if (client == null) {
            PushClient supported = findSupportedClient(context);
            if (supported == null) {
                Logger.error("---PushAgent---no push client supports this device");
                notifyOpenFail(callback, PushClientInitException.RESULT_NOT_SUPPORT);
                return;
            }
            receiver = new PushResultReceiver();
            IntentFilter filter = new IntentFilter(PushCommandSender.ACTION_RECEIVE_REGISTER_RESULT);
            // From API 33 the not-exported flag limits the receiver to broadcasts from this app,
            // matching the package-targeted sender.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(receiver, filter);
            }
            // client is assigned only after the receiver is registered, and start() runs before
            // the first openPush on it.
            client = supported;
            client.start();
        }
        client.openPush(callback);
    }

    private PushClient findSupportedClient(Context context) {
        // Candidates are tried in array order and the first supported one wins; with one entry the
        // search yields that client or null.
        PushClient[] clients = {new HuaweiPushClient(this.context)};
        for (PushClient candidate : clients) {
            // Support is checked through the proxy too, and the returned proxy, not the raw
            // client, is what gets stored as client.
            PushClient proxy = (PushClient) Proxy.newProxyInstance(PushClient.class.getClassLoader(),
                    new Class<?>[]{PushClient.class}, new PushClientHandler(candidate));
            // isSupported gets the caller's context, while the client itself was built with the
            // application context.
            if (proxy.isSupported(context)) {
                return proxy;
            }
        }
        return null;
    }

    /**
     * With a null callback a failure shows only in the log.
     */
    private static void notifyOpenFail(OpenCallback callback, int errorCode) {
        if (callback != null) {
            callback.openFail(errorCode);
        }
    }

    /**
     * resultCode is only logged; the result string goes to the client whatever the code.
     */
    private synchronized void onRegisterResult(int resultCode, String result) {
        Logger.info("---PushAgent---register result " + resultCode + " :: " + result);
        // client is null after destroy, so a broadcast that arrives late is dropped.
        if (client != null) {
            client.onToken(result);
        }
    }

    /**
     * 释放 openPush 建立的接收器与客户端；未打开推送时不做任何事
     */
    public synchronized void destroy() {
        if (receiver != null) {
            // The null check makes a second destroy a no-op; unregistering a receiver that is not
            // registered would throw IllegalArgumentException.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        client = null;
    }

    /**
     * 把厂商的注册结果交回 PushAgent
     */
    private class PushResultReceiver extends BaseSupportPushReceiver<PushAgent> {
        @Override
        public void onRegisterResult(Context context, int resultCode, String result) {
            // Drops the broadcast's context and passes the code and token to the outer instance,
            // which takes its lock.
            PushAgent.this.onRegisterResult(resultCode, result);
        }
    }
}
