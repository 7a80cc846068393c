/*
 * Stand-in for the social SDK's (Yixin) registration receiver (outside code). When the social app
 * starts it sends ACTION_START; the receiver answers with the game's app id in a broadcast
 * ACTION_REGISTER to the social app's package (extras "appId" and "package"), then hands the
 * message on.
 */
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_START = "im.yixin.sdk.api.ACTION_START";
    public static final String ACTION_REGISTER = "im.yixin.sdk.api.ACTION_REGISTER";
    public static final String YIXIN_PACKAGE = "im.yixin";

    protected abstract String getAppId(Context context);

    protected void onAfterYixinStart(YXMessageProtocol protocol) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_START.equals(intent.getAction())) {
            return;
        }
        String appId = getAppId(context);
        Log.d("YXAPI", "register app " + appId);
        context.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(YIXIN_PACKAGE)
                .putExtra("appId", appId).putExtra("package", context.getPackageName()));
        onAfterYixinStart(new YXMessageProtocol());
    }
}
