/*
 * Static helpers for three jobs. Resource lookups turn a name and a type into an id in the host
 * package through Resources.getIdentifier, and the typed getters build on getResourceId.
 * Statistics parameter maps start from getCommonParams, which builds a new map on each call, and
 * add app and account fields on top. The display helpers turn a saved Account into a list label, a
 * nickname line and a last-login line.
 */
package com.evdavan.sdk.common;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Resource lookups by name in the host package, the login area's constants, the parameter maps
 * that go with statistics events, and how a saved account is shown.
 */
public class ResourceUtil {
    private static final String SDK_VERSION = "4.2.0";

    // Login types: the "type" of a login in statistics and in LoginManager's results.
    public static final String LOGIN_TYPE_PHONE = "phone";
    public static final String LOGIN_TYPE_ACCOUNT = "account";
    public static final String LOGIN_TYPE_QQ = "qq";
    public static final String LOGIN_TYPE_WEIBO = "weibo";
    /**
     * The private types are reached only through getLoginType.
     */
    private static final String LOGIN_TYPE_WEIXIN = "weixin";
    private static final String LOGIN_TYPE_VISITOR = "visitor";
    private static final String LOGIN_TYPE_PLATFORM = "platform";
    public static final String LOGIN_TYPE_FAST = "fast";
    public static final String LOGIN_TYPE_THIRD_PARTY = "thirdParty";
    // A code login starts from a phone number.
    public static final String DEFAULT_LOGIN_TYPE = LOGIN_TYPE_PHONE;

    // Login methods: how the account proved itself.
    public static final String LOGIN_METHOD_PASSWORD = "password";
    public static final String DEFAULT_LOGIN_METHOD = "code";

    // Where a flow was started from (the "source" of an event or page).
    public static final String LOGIN_PAGE = "login";
    /**
     * LOGIN_PAGE, LOGIN_SOURCE and SOURCE_LOGIN hold the same string, so comparing values cannot
     * tell them apart.
     */
    public static final String LOGIN_SOURCE = "login";
    public static final String SOURCE_LOGIN = "login";
    public static final String SOURCE_SET_PASSWORD = "setPassword";
    public static final String BIND_PHONE_TYPE = "bindPhone";

    // Keys of arguments and event parameters.
    public static final String KEY_LOGIN_METHOD = "loginMethod";
    /**
     * Same key as KEY_LOGIN_METHOD, so putting both into one map keeps only the later value.
     */
    public static final String KEY_LOGIN_CHANNEL = KEY_LOGIN_METHOD;
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String EXTRA_CONTACT_KEY = "extra_contact";
    public static final String EXTRA_EMAIL_KEY = "extra_email";

    // The login result reported when the user backs out (CorePlatform code 3).
    public static final int LOGIN_CANCEL = 3;

    /**
     * Searches only the package of the given context, and returns 0 when no resource has that name
     * and type.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String name, String type) {
        return getResourceId(context, name, type);
    }

    public static String getString(Context context, String name) {
        // A missing name gives id 0, and Resources.getString then throws
        // Resources.NotFoundException.
        return context.getResources().getString(getResourceId(context, name, "string"));
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    /**
     * The colour value (not its id) of the colour resource of that name.
     */
    public static int getColor(Context context, String name) {
        // As with getString, a missing colour name throws rather than returning a default.
        return context.getResources().getColor(getResourceId(context, name, "color"));
    }

    /**
     * Parameters every statistics event carries: SDK version, system and device, and the time.
     */
    public static HashMap<String, String> getCommonParams() {
        // A new map is built on every call, so callers may add or overwrite keys without affecting
        // other events.
        HashMap<String, String> params = new HashMap<>();
        params.put("sdkVersion", SDK_VERSION);
        params.put("os", "android");
        // String.valueOf turns a null value into the text "null" instead of putting null into the
        // map.
        params.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
        params.put("model", String.valueOf(Build.MODEL));
        // Milliseconds since the epoch, taken at the moment the map is built.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    public static HashMap<String, String> getStatisticsParams() {
        // getStatisticsParams, getDefaultStatParams and getEventParams all return getCommonParams
        // unchanged.
        return getCommonParams();
    }

    public static HashMap<String, String> getDefaultStatParams() {
        return getCommonParams();
    }

    public static HashMap<String, String> getEventParams() {
        return getCommonParams();
    }

    /**
     * The common parameters plus the app: package, channel id and, when logged in, the user id.
     */
    public static HashMap<String, String> getBaseParams(Context context) {
        HashMap<String, String> params = getCommonParams();
        params.put("packageName", context.getPackageName());
        // The channel id and the account come from the CorePlatform singleton for this context.
        params.put("channelId", String.valueOf(CorePlatform.getInstance().getChannelId(context)));
        Account account = CorePlatform.getInstance().getAccount(context);
        // Without a logged-in account the map has no userId key.
        if (account != null) {
            params.put("userId", String.valueOf(account.getUserId()));
        }
        return params;
    }

    public static HashMap<String, String> getStatisticsParams(Context context) {
        // getStatisticsParams(Context), getStatParams and createEventParams are other names for
        // getBaseParams.
        return getBaseParams(context);
    }

    public static HashMap<String, String> getStatParams(Context context) {
        return getBaseParams(context);
    }

    public static HashMap<String, String> createEventParams(Context context) {
        return getBaseParams(context);
    }

    /**
     * The common parameters plus the account that logged in.
     */
    public static HashMap<String, String> buildAccountExtra(Account account) {
        HashMap<String, String> params = getCommonParams();
        // A null account leaves only the common parameters.
        if (account != null) {
            params.put("userId", String.valueOf(account.getUserId()));
            params.put("platform", String.valueOf(account.getPlatform()));
            params.put("type", getLoginType(account));
            params.put("newLogin", String.valueOf(account.isNewLogin()));
        }
        return params;
    }

    /**
     * The login type of a saved account, by its platform: 0 own account (phone when it has one),
     * 1 QQ, 2 Weibo, 3 the publisher's platform, 13 WeChat, -1 visitor.
     */
    public static String getLoginType(Account account) {
        if (account == null) {
            // Null gives the empty string, so the type parameter this method supplies is never
            // null.
            return "";
        }
        switch (account.getPlatform()) {
            case 0:
                // Example: a platform 0 account with a phone set reports "phone", and one without
                // a phone reports "account".
                return StringUtil.isEmpty(account.getPhone()) ? LOGIN_TYPE_ACCOUNT : LOGIN_TYPE_PHONE;
            case 1:
                return LOGIN_TYPE_QQ;
            case 2:
                return LOGIN_TYPE_WEIBO;
            case 3:
                return LOGIN_TYPE_PLATFORM;
            case 13:
                return LOGIN_TYPE_WEIXIN;
            case -1:
                return LOGIN_TYPE_VISITOR;
            default:
                // Unknown platforms fall back to the number as text; for example, platform 5 gives
                // "5".
                return String.valueOf(account.getPlatform());
        }
    }

    /**
     * The name a saved account is listed under: its masked phone, else its user name, else its
     * nickname, else its user id.
     */
    public static String getDisplayName(Account account) {
        if (account == null) {
            // Null gives an empty label rather than failing.
            return "";
        }
        if (!StringUtil.isEmpty(account.getPhone())) {
            return StringUtil.formatPhone(account.getPhone());
        }
        if (!StringUtil.isEmpty(account.getUserName())) {
            return StringUtil.formatAccount(account.getUserName());
        }
        if (!StringUtil.isEmpty(account.getNick())) {
            return account.getNick();
        }
        // Example: with no phone, user name or nickname and userId 42, the label is "42".
        return String.valueOf(account.getUserId());
    }

    /**
     * The display name in the first view and the nickname in the second (hidden when there is
     * none).
     */
    public static void showAccountName(TextView nameView, TextView nicknameView, Account account) {
        nameView.setText(getDisplayName(account));
        // The nickname line is hidden for a null account as well as for an empty nickname.
        String nick = account == null ? null : account.getNick();
        if (StringUtil.isEmpty(nick)) {
            // The text is cleared as well as hidden, so a reused view shows no earlier nickname.
            nicknameView.setText("");
            nicknameView.setVisibility(View.GONE);
        } else {
            nicknameView.setText(nick);
            nicknameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The time the account last logged in (set when AccountDao saved it); hidden when unknown.
     */
    public static void showLastLoginTime(TextView view, Account account) {
        long time = account == null ? 0L : account.getLastLoginTime();
        // Zero or a negative value means unknown, as for a null account or one whose time was
        // never set, and hides the view.
        if (time <= 0L) {
            view.setVisibility(View.GONE);
            return;
        }
        // Formats with the device's default locale and time zone as year-month-day hours:minutes.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        // The lib_last_login_time_format string holds one string specifier that receives the
        // formatted date.
        view.setText(String.format(getString(view.getContext(), "lib_last_login_time_format"), date));
        view.setVisibility(View.VISIBLE);
    }
}
