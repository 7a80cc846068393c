/*
 * Stand-in for the HMS instance id (outside code, com.huawei.hms.aaid): issues this app's push token.
 * The token is derived from the package name, the app id, the scope and an anonymous device id (AAID)
 * that is made once per install and kept, so one app on one device always gets the same token. Like
 * the real call, getToken blocks, refuses the main thread and fails when HMS Core (com.huawei.hwid) is
 * not installed.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class HmsInstanceId {
    private static final String PREFS = "hms_instance_id";
    private static final String KEY_AAID = "aaid";

    private final Context mContext;

    private HmsInstanceId(Context context) {
        mContext = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new ApiException("getToken must not be called on the main thread");
        }
        if (!"HCM".equals(scope)) {
            throw new ApiException("unknown scope: " + scope);
        }
        try {
            mContext.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ApiException("HMS Core (com.huawei.hwid) is not installed");
        }
        // The token is computed here as a SHA-256 hex digest of package name, app id, scope and
        // the locally stored AAID, so it never changes for one install, whereas real tokens are
        // issued by the HMS push server.
        return sha256(mContext.getPackageName() + '|' + appId + '|' + scope + '|' + getAaid());
    }

    private synchronized String getAaid() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String aaid = prefs.getString(KEY_AAID, null);
        if (aaid == null) {
            aaid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_AAID, aaid).commit();
        }
        return aaid;
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
