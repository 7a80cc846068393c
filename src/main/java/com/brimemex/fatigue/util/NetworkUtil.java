/*
 * Reports the active network's type through the system ConnectivityManager, reading it fresh on
 * every call.
 */
package com.brimemex.fatigue.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * 无网络
     */
    public static final int NETWORK_NONE = -1;

    private Context mContext;

    private NetworkUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Holds only the application context, so a new one per call costs nothing and always reads the
     * current network.
     */
    public static NetworkUtil getInstance(Context context) {
        return new NetworkUtil(context);
    }

    /**
     * 当前网络类型（ConnectivityManager.TYPE_*），未连接时返回 -1
     */
    public int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no connection.
        if (manager == null) {
            return NETWORK_NONE;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // For example, Wi-Fi gives ConnectivityManager.TYPE_WIFI (1) and mobile data gives
        // TYPE_MOBILE (0). The value -1 cannot clash with any of these non-negative types.
        return info.getType();
    }
}
