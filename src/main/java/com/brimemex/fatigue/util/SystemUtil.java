/*
 * Reads device and app facts: the model string with spaces removed, the OS release, device
 * identifiers from the framework DeviceUtils, and the app's version name and code. Each identifier
 * getter returns an empty string when DeviceUtils throws. Version name and version code are cached
 * in static fields after the first successful lookup, so later calls skip PackageManager.
 */
package com.brimemex.fatigue.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.brimemex.framework.base.device.DeviceUtils;

public class SystemUtil {
    /**
     * An empty name and a code of 1 act as the not-yet-loaded markers. An app whose real
     * versionCode is 1, or whose versionName is null or empty, is therefore looked up again on
     * every call.
     */
    private static String sVersionName = "";
    private static int sVersionCode = 1;

    public static String getModel() {
        if (Build.MODEL != null) {
            // All spaces are removed, e.g. "AB 12 C" becomes "AB12C".
            return Build.MODEL.replaceAll(" ", "");
        } else {
            return "unknown";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the same value as getModel.
     */
    public static String getDeviceTpe() {
        if (Build.MODEL != null) {
            return Build.MODEL.replaceAll(" ", "");
        } else {
            return "unknown";
        }
    }

    public static String getDeviceUUID(Context context) {
        String uuid = "";
        try {
            uuid = DeviceUtils.getDeviceUUID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    public static String getDfgaUdid(Context context) {
        String udId = "";
        try {
            udId = DeviceUtils.getDfgaUdid(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return udId;
    }

    public static String getMiitOAID(Context context) {
        String oaId = "";
        try {
            oaId = DeviceUtils.getMiitOAID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oaId;
    }

    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(sVersionName)) {
            PackageManager manager = context.getPackageManager();
            try {
                // If the lookup throws, sVersionName stays empty and the next call tries again.
                PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                if (null == packageInfo.versionName) {
                    sVersionName = "";
                } else {
                    sVersionName = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sVersionName;
    }

    public static int getVersionCode(Context context) {
        if (sVersionCode == 1) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                // If the lookup throws, sVersionCode stays 1 and the next call tries again.
                sVersionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sVersionCode;
    }
}
