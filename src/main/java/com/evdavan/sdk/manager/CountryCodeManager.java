/*
 * Reads and writes the SDK's local settings: channel and cached web addresses in private
 * preferences, login types and social app ids from the app's resources and manifest, the country
 * list from an asset, and the logged-in flag. Every failure to read gives a plain fallback (null,
 * "" or an empty array) and is logged rather than thrown. The country list is parsed once and
 * kept, and the shared Gson and LoginStore live in the single eager instance.
 */
package com.evdavan.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evdavan.sdk.bean.ChannelInfo;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.ThirdAddress;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.util.LogUtil2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * The SDK's local settings: the channel, the cached web addresses, the login types and social app
 * ids the app declares, the list of countries for phone numbers, and the logged-in flag.
 */
public class CountryCodeManager {
    private static final String TAG = "CountryCodeManager";
    private static final String PREF_CHANNEL = "evdavan_preference_channel";
    private static final String PREF_APP_INFO = "evdavan_preference_app_info";
    private static final String KEY_WEBVIEW_URL = "preference_webview_url";
    private static final String COUNTRY_ASSET = "evdavan_country_codes.json";
    private static final CountryCodeManager INSTANCE = new CountryCodeManager();

    private final Gson mGson = new Gson();
    private final LoginStore mLoginStore = new LoginStore();
    /**
     * Null until the first successful read; a failed read leaves it null, so the next call tries
     * again.
     */
    private ArrayList<CountryCode> mCountries;

    private CountryCodeManager() {
    }

    public static CountryCodeManager getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveChannelInfo(Context context, ChannelInfo info) {
        // All three values go in one commit, so loadChannelInfo never sees a partial set written
        // by this method.
        getPreferences(context, PREF_CHANNEL).edit()
                .putInt("channelId", info.getChannelId())
                .putString("channelName", info.getChannelName())
                .putInt("channelType", info.getChannelType())
                .commit();
    }

    /**
     * The channel saved by saveChannelInfo, or null when none was saved.
     */
    public ChannelInfo loadChannelInfo(Context context) {
        SharedPreferences prefs = getPreferences(context, PREF_CHANNEL);
        // Only the channel id decides whether a channel is saved; a missing name or type then
        // reads as "" or 0.
        if (!prefs.contains("channelId")) {
            return null;
        }
        ChannelInfo info = new ChannelInfo();
        info.setChannelId(prefs.getInt("channelId", 0));
        info.setChannelName(prefs.getString("channelName", ""));
        info.setChannelType(prefs.getInt("channelType", 0));
        return info;
    }

    /**
     * The web addresses cached by CorePlatform, or null when none are cached.
     */
    public ThirdAddress getThirdAddress(Context context) {
        String json = getPreferences(context, PREF_APP_INFO).getString(KEY_WEBVIEW_URL, null);
        if (json == null) {
            return null;
        }
        try {
            return mGson.fromJson(json, ThirdAddress.class);
        } catch (RuntimeException e) {
            LogUtil2.error(TAG, "bad cached address: " + e);
            return null;
        }
    }

    /**
     * The login buttons offered besides the phone number, in order (integer array
     * evdavan_login_types: 0 email, 1 QQ, 2 Weibo, 3 publisher, 13 WeChat, -1 visitor).
     */
    public int[] getLoginTypes(Context context) {
        int id = context.getResources().getIdentifier("evdavan_login_types", "array", context.getPackageName());
        // An id of 0 means the app defines no such array, so no extra login buttons are offered.
        return id == 0 ? new int[0] : context.getResources().getIntArray(id);
    }

    public String getQqAppId(Context context) {
        return readMetaData(context, "evdavan_qq_appid");
    }

    public String getWeiboAppKey(Context context) {
        return readMetaData(context, "evdavan_weibo_appkey");
    }

    public String getWeixinAppId(Context context) {
        return readMetaData(context, "evdavan_weixin_appid");
    }

    // A numeric value in the manifest arrives as a number, so any value is turned into a string.
    private static String readMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            // A missing bundle or key gives "", so callers never get null.
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.error(TAG, "no meta-data " + name);
            // Also gives "" when the package's own info cannot be read.
            return "";
        }
    }

    /**
     * The countries a phone number may belong to (asset evdavan_country_codes.json), read once;
     * null when the list cannot be read.
     */
    public synchronized ArrayList<CountryCode> getCountryList(Context context) {
        // The method is synchronized so two threads cannot parse the asset at the same time.
        if (mCountries == null) {
            try {
                InputStream in = context.getAssets().open(COUNTRY_ASSET);
                Reader reader = new InputStreamReader(in, "UTF-8");
                try {
                    mCountries = mGson.fromJson(reader, new TypeToken<ArrayList<CountryCode>>() {
                    }.getType());
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                LogUtil2.error(TAG, "country list: " + e);
            }
        }
        return mCountries;
    }

    public LoginStore getLoginStore() {
        return mLoginStore;
    }

    /**
     * The logged-in flag, set from the server's verdict on the current account.
     */
    public static class LoginStore {
        private static final String PREF_LOGIN = "evdavan_preference_login";
        private static final String KEY_LOGGED_IN = "is_logged_in";

        /**
         * Volatile because other threads may read it; it holds the value last set or read, not
         * necessarily the stored one.
         */
        volatile boolean mLoggedIn;

        /**
         * True when a current account is saved.
         */
        public boolean hasLoginRecord(Context context) {
            // Only checks that a current account is saved; its token and the logged-in flag are
            // not looked at.
            return AccountDao.getInstance(context).getCurrentAccount() != null;
        }

        public void setLoggedIn(Context context, boolean loggedIn) {
            // The memory field is set before the preference commit, so notifyLoginStateChanged
            // sees the new value even while the write runs.
            mLoggedIn = loggedIn;
            context.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_LOGGED_IN, loggedIn).commit();
        }

        public boolean isLoggedIn(Context context) {
            // Every call refreshes the field from storage, so after a read the field and the
            // preference agree.
            mLoggedIn = context.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).getBoolean(KEY_LOGGED_IN, false);
            return mLoggedIn;
        }
    }
}
