/*
 * Looks up string resources by name in the game activity and reads the Wi-Fi MAC address.
 */
package shell.support;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import shell.gamelib.GameContext;

public class AppUtil {

    /** The game's string resource of that name. */
    public static String getTextString(String resName) {
        Context context = GameContext.CONTEXT;
        // getIdentifier gives 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(resName, "string", context.getPackageName()));
    }

    /** The Wi-Fi MAC address as the system gives it, or "" when there is none. */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each step may yield null, and a null anywhere along the chain ends in "".
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }
}
