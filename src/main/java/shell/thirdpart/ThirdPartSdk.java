/*
 * Contract for a platform SDK bridge: init, login and logout, reporting a role's entry and
 * details, payment, a channel id query, and forwarding of the host activity's lifecycle, key and
 * activity-result events. Almost every call carries the activity, so the caller always passes the
 * current one; handleActivityResult alone takes none and returns a boolean to its caller.
 */
package shell.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * The game's bridge to a platform SDK: the engine calls it through GameContext.SDK, the game
 * activity hands it its lifecycle.
 */
public interface ThirdPartSdk {
    void initSDK(Activity context);

    void login(Activity context);

    void logout(Activity context);

    boolean onKeyDown(Activity context, int keyCode, KeyEvent event);

    void enterGameSucess(Activity context, String roleId, String roleName, String serverId, String serverName, int level, int vip);

    void pay(Activity context, String gcjId, String gcjName, int amount, String roleId, int zoneId);

    String getChannelId(Activity context);

    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity context);

    void onNewIntent(Activity context, Intent intent);

    void onPause(Activity context);

    void onRestart(Activity context);

    void onResume(Activity context);

    void onStart(Activity context);

    void onStop(Activity context);

    void onAttachedToWindow(Activity context);

    void submitUserInfo(Activity context, int ext5, String roleId, String roleName, String serverId, String serverName, int level, int vip, String errandId, String zoneVsn);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void ShowKF(Activity activity, int zone, int kfType, String extra);
}
