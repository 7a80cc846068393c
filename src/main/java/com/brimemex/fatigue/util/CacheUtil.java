/*
 * Keeps one cdkey record in a private SharedPreferences file, serialized to JSON and AES-encrypted
 * with a key supplied by the caller. saveCdkeyInfo overwrites the single entry and clearCdkeyInfo
 * wipes the file. isCacheCdkeyValid reads the record back through getCdkeyInfo, which decrypts it,
 * parses it and drops records older than three days. Save and check must use the same aesKey, or
 * decryption will not give back the saved JSON.
 */
package com.brimemex.fatigue.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brimemex.fatigue.cdkey.net.bean.CdkeyCacheInfo;

public class CacheUtil {
    private static final String TAG = "FatiguePlatform CacheUtil";

    private static final String CDKEY_CACHE_FILE = "sp_fatigue_cdkey_cache_file";
    private static final String CDKEY_CACHE_KEY = "sp_fatigue_cdkey_cache_key";

    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000, computed as a long.
     */
    private static final long CDKEY_CACHE_VALID_TIME = 3 * 24 * 60 * 60 * 1000L;

    public static void saveCdkeyInfo(Context context, String aesKey, CdkeyCacheInfo cdkeyCacheInfo) {
        if (context == null || cdkeyCacheInfo == null) {
            LogUtil.d(TAG, "saveCdkeyInfo context=" + context + " cdkeyCacheInfo=" + JsonUtil.getJsonString(cdkeyCacheInfo));
            return;
        }

        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(CDKEY_CACHE_FILE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String cdkeyInfoString = JsonUtil.getJsonString(cdkeyCacheInfo);
            LogUtil.d(TAG, "saveCdkeyInfo save cdkeyInfoString=" + cdkeyInfoString);

            String cdkeyInfoStringEncrypt = AesUtil.encrypt(aesKey, cdkeyInfoString);
            LogUtil.d(TAG, "saveCdkeyInfo save cdkeyInfoStringEncrypt=" + cdkeyInfoStringEncrypt);

            // commit writes synchronously, so the record is stored when the method returns; each
            // save replaces the previous record under the single key.
            sharedPreferences.edit().putString(CDKEY_CACHE_KEY, cdkeyInfoStringEncrypt).commit();
        }
    }

    public static void clearCdkeyInfo(Context context) {
        if (context == null) {
            LogUtil.d(TAG, "clearCdkeyInfo context=" + context);
            return;
        }

        // Clearing the whole file removes the only cached record.
        context.getApplicationContext().getSharedPreferences(CDKEY_CACHE_FILE, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static boolean isCacheCdkeyValid(Context context, String userId, int serverId, String aesKey) {
        LogUtil.d(TAG, "isCacheCdkeyValid userId=" + userId + " serverId=" + serverId);
        if (context == null || TextUtils.isEmpty(userId)) {
            LogUtil.d(TAG, "isCacheCdkeyValid userId=" + userId + " context=" + context);
            return false;
        }

        final CdkeyCacheInfo cdkeyCacheInfo = getCdkeyInfo(context, aesKey);
        // A record counts only if it exists, has not expired, and matches both the user id and the
        // server id; the subtraction equals zero exactly when the two server ids are equal.
        if (cdkeyCacheInfo != null
                && userId.equals(cdkeyCacheInfo.getUserId())
                && serverId - cdkeyCacheInfo.getServerId() == 0) {
            return true;
        }
        return false;
    }

    private static CdkeyCacheInfo getCdkeyInfo(Context context, String aesKey) {
        if (context == null) {
            LogUtil.d(TAG, "isCacheCdkeyValid getCdkeyInfo context=" + context);
            return null;
        }

        CdkeyCacheInfo cdkeyCacheInfo = null;
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(CDKEY_CACHE_FILE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // A missing or empty entry skips decryption, and null is returned.
            final String cdkeyStringEncrypt = sharedPreferences.getString(CDKEY_CACHE_KEY, null);
            LogUtil.d(TAG, "getCdkeyInfo get cdkeyStringEncrypt=" + cdkeyStringEncrypt);
            if (!TextUtils.isEmpty(cdkeyStringEncrypt)) {
                final String cdkeyString = AesUtil.decrypt(aesKey, cdkeyStringEncrypt);
                LogUtil.d(TAG, "isCacheCdkeyValid getCdkeyInfo cdkeyString=" + cdkeyString);
                cdkeyCacheInfo = JsonUtil.fromJson(cdkeyString, CdkeyCacheInfo.class);
                if (cdkeyCacheInfo != null) {
                    // Expiry is measured from the record's own timestamp: a record saved at time T
                    // is rejected once now minus T exceeds 259,200,000 ms, but the stored entry
                    // stays in preferences.
                    if (System.currentTimeMillis() - cdkeyCacheInfo.getTimeStamp() > CDKEY_CACHE_VALID_TIME) {
                        return null;
                    }
                }
            }
        }
        LogUtil.d(TAG, "isCacheCdkeyValid getCdkeyInfo cdkeyCacheInfo=" + JsonUtil.getJsonString(cdkeyCacheInfo));
        return cdkeyCacheInfo;
    }
}
