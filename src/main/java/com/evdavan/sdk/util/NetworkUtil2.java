/*
 * A process-wide singleton that answers connectivity questions and owns one Wi-Fi lock. Three
 * synchronized inputs (onLogin, onLogout and setOpenWifiPowerLock) update two flags and then call
 * updateWifiLock, which acquires or releases the lock to match them, so the calls may come in any
 * order. Example: setOpenWifiPowerLock(true) before login holds nothing, onLogin then acquires the
 * lock, and onLogout releases it.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.evdavan.sdk.common.ResourceUtil;

/**
 * Network state, and the Wi-Fi lock that keeps Wi-Fi awake while an account is logged in (when
 * the game turns it on through setOpenWifiPowerLock).
 */
public class NetworkUtil2 {
    private static final String TAG = "NetworkUtil2";
    /**
     * Created by the first getInstance call; the context passed to any later call is ignored.
     */
    private static NetworkUtil2 sInstance;

    private final Context mContext;
    private WifiManager.WifiLock mWifiLock;
    private boolean mWifiLockWanted;
    private boolean mLoggedIn;

    private NetworkUtil2(Context context) {
        // The application context is kept when there is one, because this instance lives as long
        // as the process.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NetworkUtil2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkUtil2(context);
        }
        return sInstance;
    }

    /**
     * True when a network is connected. No message is shown.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Like isConnected, and when offline shows the network-error message if showTips is true.
     */
    public boolean isNetworkAvailable(boolean showTips) {
        boolean connected = isConnected();
        if (!connected && showTips) {
            ToastUtil.show(mContext, ResourceUtil.getString(mContext, "lib_login_network_error"));
        }
        return connected;
    }

    public boolean isNetworkAvailable() {
        // Both this method and checkNetwork show the network-error message when offline.
        return isNetworkAvailable(true);
    }

    public boolean checkNetwork() {
        return isNetworkAvailable(true);
    }

    public synchronized void onLogin() {
        mLoggedIn = true;
        updateWifiLock();
    }

    public synchronized void onLogout() {
        mLoggedIn = false;
        updateWifiLock();
    }

    public synchronized void setOpenWifiPowerLock(boolean open) {
        mWifiLockWanted = open;
        updateWifiLock();
    }

    // Held only while both wanted and logged in.
    private void updateWifiLock() {
        if (mWifiLockWanted && mLoggedIn) {
            if (mWifiLock == null) {
                WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                // Without a WifiManager nothing is held; the next state change tries again.
                if (wm == null) {
                    return;
                }
                mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
                // With reference counting off, one release frees the lock however many times it
                // was acquired, and the isHeld check keeps acquire from repeating.
                mWifiLock.setReferenceCounted(false);
            }
            if (!mWifiLock.isHeld()) {
                mWifiLock.acquire();
                LogUtil2.debug(TAG, "wifi lock acquired");
            }
        } else if (mWifiLock != null && mWifiLock.isHeld()) {
            // The lock object is kept after release and reused at the next acquire.
            mWifiLock.release();
            LogUtil2.debug(TAG, "wifi lock released");
        }
    }
}
