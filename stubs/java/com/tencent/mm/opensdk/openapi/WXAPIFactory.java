/*
 * Stand-in for the WeChat OpenSDK's factory and for the WeChat app behind it (outside code). A
 * sign-in service: WeChat counts as not installed until a run or test says so (setStandIn, or the
 * system property standin.wechat.installed=true). Installed, it answers a request the way WeChat
 * does, by starting the app's <package>.wxapi.WXEntryActivity with the answer as extras: a sign-in
 * carries the code of the user a run or test set (setStandIn, or standin.wechat.code) and is
 * cancelled when none is set; a share is kept in SHARES ("scene: url") and answered as sent.
 * handleIntent reads that answer back for the activity's handler.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WXAPIFactory {
    /** Every web page shared in this process, as "scene: url". */
    public static final List<String> SHARES = new CopyOnWriteArrayList<String>();
    private static volatile Boolean sInstalled;
    private static volatile String sCode;

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here, whereas in the real factory it makes the API verify the
     * WeChat app's signing certificate before using it.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context, appId);
    }

    /** Whether WeChat is installed, and the sign-in code of its user (null: sign-in is cancelled). */
    public static void setStandIn(boolean installed, String userCode) {
        sInstalled = installed;
        sCode = userCode;
    }

    static boolean installed() {
        return sInstalled != null ? sInstalled : Boolean.getBoolean("standin.wechat.installed");
    }

    static String userCode() {
        return sCode != null ? sCode : System.getProperty("standin.wechat.code");
    }

    /** The answer WeChat gives to a request; other request types join here as they are used. */
    static BaseResp answer(BaseReq req) {
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.state = ((SendAuth.Req) req).state;
            resp.code = userCode();
            resp.errCode = resp.code == null || resp.code.isEmpty() ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
            return resp;
        }
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            SHARES.add(share.scene + ": " + ((WXWebpageObject) share.message.mediaObject).webpageUrl);
            return new SendMessageToWX.Resp();
        }
        return null;
    }

    /** An empty answer of the given type, to be filled from the extras. */
    static BaseResp emptyAnswer(int type) {
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            return new SendAuth.Resp();
        }
        if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            return new SendMessageToWX.Resp();
        }
        return null;
    }

    private static final class StandInApi implements IWXAPI {
        private final Context mContext;
        private String mAppId;
        private boolean mRegistered;

        StandInApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            mRegistered = installed();
            return mRegistered;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Reads only the flag or system property, whereas the real call checks whether the
            // WeChat app is present on the device.
            return installed();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!installed() || !mRegistered || req == null) {
                return false;
            }
            // WeChat is never opened: the answer is made here and WXEntryActivity is started at
            // once, whereas the real sendReq hands the request to WeChat, which starts that
            // activity after the user acts.
            BaseResp resp = answer(req);
            if (resp == null) {
                return false;
            }
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            extras.putString("_wxapi_appid", mAppId);
            String pkg = mContext.getPackageName();
            Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity").putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getExtras() == null || !intent.hasExtra("_wxapi_command_type")) {
                return false;
            }
            BaseResp resp = emptyAnswer(intent.getIntExtra("_wxapi_command_type", 0));
            if (resp == null) {
                return false;
            }
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }
    }
}
