/*
 * Yixin broadcast receiver that reports the Yixin game API's game id, taken through the
 * application context, as its app id and ignores Yixin start callbacks.
 */
package com.peldevik.pwrd.yttlj.android.yixin.yxapi;

import android.content.Context;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

public class AppRegister extends YXAPIBaseBroadcastReceiver {

	@Override
	protected String getAppId(Context context) {
		
		return YXGameApiFactory.getApiInstance(context.getApplicationContext()).getGameId();
	}

	@Override
	protected void onAfterYixinStart(YXMessageProtocol protocol) {
		return;
	}	
}
