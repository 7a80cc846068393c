/*
 * Wraps the WeChat open SDK for sharing web pages. The constructor creates and registers an IWXAPI
 * for the given app id and builds a Handler that turns two of its message codes into toasts.
 * shareWebPage builds a web page request and sends it, posting SEND_SHARE_FAILED to that handler
 * when sendReq returns false. handleIntent forwards incoming intents so the SDK can call back an
 * IWXAPIEventHandler.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WeChatShare {
	
	private IWXAPI api;
	

	/**
	 * Static, so each constructor call replaces the id for every instance.
	 */
	private static String appId;

	private Context context;
	// 定义UI操作的消息
	public static final int SEND_SHARE_STATE = 0;
	public static final int SEND_SHARE_FAILED = 1;
	public static final int SEND_SHARE_VERSION_NOT_SUPPORT_MOMENTS =2;
	private Handler handler;

	public WeChatShare(Context context, String appId) {
		this.context = context;
		WeChatShare.appId = appId;
		api = WXAPIFactory.createWXAPI(this.context, WeChatShare.appId, true);
		api.registerApp(WeChatShare.appId);
		// The no-argument Handler binds to the looper of the thread that runs the constructor, so
		// the toasts show on that thread whichever thread calls shareWebPage.
		handler = new Handler() { // 接收工作线程发送的消息
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_SHARE_STATE:
					break;
				case SEND_SHARE_FAILED:
					ToastUtil.show(WeChatShare.this.context,ResourceUtil.getString(WeChatShare.this.context, "lib_forum_wechat_send_failed"));
					break;
				case SEND_SHARE_VERSION_NOT_SUPPORT_MOMENTS:
					ToastUtil.show(WeChatShare.this.context,ResourceUtil.getString(WeChatShare.this.context, "lib_forum_wechat_version_not_support_moments"));
					break;
				}
			};
		};
	}

	/**
	 * Returns whatever the SDK reports for the intent; its callbacks go to the handler passed in,
	 * not to the toast handler field.
	 */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return api.handleIntent(intent, handler);
	}

	/**
	 * Sends a web page to WeChat; scene 0 is a friend, 1 the moments. A refused request is toasted.
	 */
	public boolean shareWebPage(String url, String title, String desc, int scene) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = desc;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = scene;
		boolean sent = api.sendReq(req);
		if (!sent) {
			handler.sendEmptyMessage(SEND_SHARE_FAILED);
		}
		return sent;
	}


}
