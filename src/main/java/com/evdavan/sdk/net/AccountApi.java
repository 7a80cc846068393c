/*
 * Wraps each account, login, code, binding and forum request as one blocking method that names a
 * path and its parameter pairs and hands them to a single transport. The common parameters come
 * from shared static state. setAppInfo must run before the first request, or appId goes out as 0
 * and partnerId as empty. The device id is looked up once and cached for all instances. Methods
 * that take an Account add its userId and token, while the others pass null. The transport signs
 * the sorted parameters, sends them URL-encoded and parses data with the Type each method gives,
 * so a wrong Type surfaces as code -1.
 */
package com.evdavan.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountStatus;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.BindingInfo;
import com.evdavan.sdk.bean.ForumTopic;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.QrInfo;
import com.evdavan.sdk.bean.SyncRecord;
import com.evdavan.sdk.bean.TermsInfo;
import com.evdavan.sdk.bean.ThirdAddress;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The account server. Every call blocks (run it off the UI thread), POSTs a form of its
 * parameters plus the common ones (appId, partnerId, deviceId, time) and "sign" to
 * BASE_URL + path, and maps the JSON answer {"code","message","data"} onto an ApiResult.
 * A call that gets no answer returns code -1. Calls for an account send its userId and token.
 * Sign: the parameters without "sign", sorted by name, as name=value joined with '&', UTF-8,
 * SHA-256, Base64 (no wrap). The server computes it the same way; there is no secret.
 */
public class AccountApi {
    /**
     * Paths are appended to it directly, so it ends with a slash.
     */
    public static final String BASE_URL = "https://user.sdk-host.example/";

    /**
     * Volatile so values set on one thread are seen by requests on other threads.
     */
    private static volatile int sAppId;
    private static volatile String sPartnerId = "";
    /**
     * Cached once per process; read and written only inside the lock in deviceId.
     */
    private static String sDeviceId;

    private final Context mContext;
    private final Gson mGson = new Gson();

    public AccountApi(Context context) {
        // Keeps the application context, so an instance does not hold on to an Activity; a null
        // context leaves deviceId unable to look anything up.
        mContext = context == null ? null : context.getApplicationContext();
    }

    /** The app id and partner id the game passed to initAppInfo; sent with every request. */
    public static void setAppInfo(int appId, String partnerId) {
        sAppId = appId;
        // A null partner id is stored as empty, so the form and the sign never contain null.
        sPartnerId = partnerId == null ? "" : partnerId;
    }

    public ApiResult<ThirdAddress> getThirdAddress() {
        return post("app/thirdAddress", ThirdAddress.class, null);
    }

    public ApiResult<TermsInfo> getTermsInfo() {
        return post("terms/info", TermsInfo.class, null);
    }

    public ApiResult<Object> agreeTerms() {
        // A null data type means the answer's data is not parsed; only code and message are
        // filled.
        return post("terms/agree", null, null);
    }

    // ---- codes ----

    public ApiResult<Object> sendSmsCode(String countryId, String phone, int type) {
        return post("code/sms", null, null, "countryId", countryId, "phone", phone, "type", String.valueOf(type));
    }

    public ApiResult<Object> sendSmsCode(String phone, int type) {
        // Sends an empty country id.
        return sendSmsCode("", phone, type);
    }

    public ApiResult<Object> sendPhoneCode(String countryId, String phone, int type) {
        return sendSmsCode(countryId, phone, type);
    }

    public ApiResult<Object> sendEmailCode(String email, int type) {
        return post("code/email", null, null, "email", email, "type", String.valueOf(type));
    }

    public ApiResult<Object> sendEmailCode(String email) {
        return sendEmailCode(email, 16);
    }

    /** A code for resetting the password of an existing email account (type 10). */
    public ApiResult<Object> sendFindPasswordCode(String email) {
        return sendEmailCode(email, 10);
    }

    /** Checks the code sent to the phone; code 0 lets loginByCode, resetPassword or bindPhone use it once. */
    public ApiResult<Object> verifyPhoneCode(String phone, String code) {
        // Phone and email codes are checked on the same path under the name account.
        return post("code/verify", null, null, "account", phone, "code", code);
    }

    public ApiResult<Object> verifyEmailCode(String email, String code) {
        return post("code/verify", null, null, "account", email, "code", code);
    }

    // ---- login ----

    public ApiResult<Account> loginByPassword(String account, String password) {
        // Returns the account with its token; LoginManager.login adds the binding check after it.
        return post("login/password", Account.class, null, "account", account, "password", password);
    }

    /** Logs in a phone or email whose code was just verified; an unknown one gets a new account. */
    public ApiResult<Account> loginByCode(String countryId, String account) {
        return post("login/code", Account.class, null, "countryId", countryId, "account", account);
    }

    public ApiResult<Account> loginByQq(String token, String expiresIn) {
        return post("login/qq", Account.class, null, "accessToken", token, "expiresIn", expiresIn);
    }

    public ApiResult<Account> loginByWeibo(String token, String expiresIn) {
        return post("login/weibo", Account.class, null, "accessToken", token, "expiresIn", expiresIn);
    }

    /** code: the one a WeChat SendAuth answer carries. */
    public ApiResult<Account> loginByWeixin(String code) {
        return post("login/weixin", Account.class, null, "code", code);
    }

    /** Logs in the account a channel sign-in (e.g. tortatix, platform 3) gave: its user id and token. */
    public ApiResult<Account> loginByPlatform(short platform, String userId, String token) {
        return post("login/platform", Account.class, null, "platform", String.valueOf(platform),
                "channelUserId", userId, "channelToken", token);
    }

    /** A new token for a saved account whose token is still valid. */
    public ApiResult<Account> refreshLogin(Account account) {
        // The account's userId and token travel through the account argument, not as pairs.
        return post("login/refresh", Account.class, account);
    }

    // ---- account ----

    public ApiResult<AccountStatus> getAccountStatus(String phone) {
        return post("account/status", AccountStatus.class, null, "phone", phone);
    }

    /** Code 10008 when the account exists, 0 when it is not registered. */
    public ApiResult<Object> checkAccount(String account) {
        // No data type: the code alone answers the question.
        return post("account/check", null, null, "account", account);
    }

    public ApiResult<Account> getAccountInfo(String userId, String token) {
        // Sends the user id and token as plain pairs with no Account, for a caller holding only
        // strings.
        return post("account/info", Account.class, null, "userId", userId, "token", token);
    }

    /** Code 0, or 12004 when a phone must be bound first. */
    public ApiResult<BindingInfo> getBindingInfo(Account account) {
        return post("account/binding", BindingInfo.class, account);
    }

    public ApiResult<BindingInfo> checkBinding(Account account) {
        // checkBinding and checkAccountStatus are other names for the same binding request.
        return getBindingInfo(account);
    }

    public ApiResult<BindingInfo> checkAccountStatus(Account account) {
        return getBindingInfo(account);
    }

    /** Data true while the account's token is valid, false otherwise (never null on code 0). */
    public ApiResult<Boolean> verifyAccount(Account account) {
        return post("account/verify", Boolean.class, account);
    }

    public ApiResult<UserIdentification> commitRealName(String userId, String token, String countryId,
            String idNumber, String realName, String contact) {
        // Every argument is sent as given, and a null one goes as an empty string.
        return post("account/realName", UserIdentification.class, null, "userId", userId, "token", token,
                "countryId", countryId, "idNumber", idNumber, "realName", realName, "contact", contact);
    }

    /** Needs a verified code for the account (verifyPhoneCode); logs it in with the new password. */
    public ApiResult<Account> resetPassword(String account, String password) {
        return post("password/reset", Account.class, null, "account", account, "password", password);
    }

    public ApiResult<Account> resetEmailPassword(String email, String password) {
        return resetPassword(email, password);
    }

    public ApiResult<Object> setPassword(Account account, String password) {
        return post("password/set", null, account, "password", password);
    }

    /** Binds the phone, checking code, or a code verified before when code is empty. */
    public ApiResult<Account> bindPhone(Account account, String countryId, String phone, String code) {
        return post("phone/bind", Account.class, account, "countryId", countryId, "phone", phone, "code", code);
    }

    /** Checks a code sent to the account's bound phone. */
    public ApiResult<Object> verifyBoundPhone(Account account, String code) {
        return post("phone/verify", null, account, "code", code);
    }

    public ApiResult<List<SyncRecord>> syncRecords(Account account, long markType2, long markType1, long markType3) {
        // The TypeToken keeps the element type, so Gson builds SyncRecord objects instead of maps.
        // The first long argument is sent as mark2 and the second as mark1.
        return post("record/sync", new TypeToken<List<SyncRecord>>() { }.getType(), account,
                "mark1", String.valueOf(markType1), "mark2", String.valueOf(markType2), "mark3", String.valueOf(markType3));
    }

    // ---- forum, friends, QR ----

    public ApiResponse getForumUserInfo(long uid) {
        // Fills an ApiResponse in place of a plain ApiResult through the same transport, with
        // UserInfo as the data type.
        return post(new ApiResponse(), "forum/userInfo", UserInfo.class, null, "uid", String.valueOf(uid));
    }

    public ApiResult<Friend> getFriendInfo(Account account, long uid) {
        return post("friend/info", Friend.class, account, "uid", String.valueOf(uid));
    }

    public ApiResult<List<ForumTopic>> getCollections(Account account, long uid) {
        // Collections and themes share the forum topic list type and differ only in path.
        return post("forum/collections", new TypeToken<List<ForumTopic>>() { }.getType(), account, "uid", String.valueOf(uid));
    }

    public ApiResult<List<ForumTopic>> getThemes(Account account, long uid) {
        return post("forum/themes", new TypeToken<List<ForumTopic>>() { }.getType(), account, "uid", String.valueOf(uid));
    }

    /** Code 102: expired; 199: a payment code. */
    public ApiResult<QrInfo> checkQrCode(Account account, String qrText) {
        return post("qr/qrCheck", QrInfo.class, account, "qrText", qrText);
    }

    public ApiResult<Object> confirmQrLogin(Account account, String qrText) {
        return post("qr/qrConfirm", null, account, "qrText", qrText);
    }

    // ---- transport ----

    private <T> ApiResult<T> post(String path, Type dataType, Account account, String... pairs) {
        // Starts each call with a fresh ApiResult, so no code or data carries over between calls.
        return post(new ApiResult<T>(), path, dataType, account, pairs);
    }

    @SuppressWarnings("unchecked")
    private <R extends ApiResult> R post(R result, String path, Type dataType, Account account, String... pairs) {
        // TreeMap keeps names sorted, which both the sign and the form follow; a later put with
        // the same name replaces the earlier value.
        Map<String, String> params = new TreeMap<>();
        params.put("appId", String.valueOf(sAppId));
        params.put("partnerId", sPartnerId);
        params.put("deviceId", deviceId());
        // Milliseconds since the epoch, so two requests in different milliseconds get different
        // signs.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        if (account != null) {
            // Account fields go in after the common ones; a null token is sent as empty.
            params.put("userId", String.valueOf(account.getUserId()));
            params.put("token", account.getToken() == null ? "" : account.getToken());
        }
        // Pairs are read as name then value: an odd trailing name is dropped, a null value becomes
        // empty, and a pair with the name of an earlier entry replaces its value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        // The sign is taken over the raw values, before the URL encoding below.
        params.put("sign", sign(params));
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Names and values are form-encoded as UTF-8, in the same sorted order as the sign
                // string.
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            // 15 s to connect and 15 s to read; a timeout throws and ends as code -1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Any HTTP status other than 200 gives -1 without reading the body; message and data
            // stay unset.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                result.setCode(-1);
                return result;
            }
            // The whole body is read as UTF-8 and parsed as one JSON object; a body that does not
            // parse to an object throws and lands in the catch as -1.
            JsonObject answer = mGson.fromJson(read(connection.getInputStream()), JsonObject.class);
            // An answer without code counts as -1, just like no answer.
            result.setCode(answer.has("code") ? answer.get("code").getAsInt() : -1);
            JsonElement message = answer.get("message");
            // A missing or JSON null message is stored as null.
            result.setMessage(message == null || message.isJsonNull() ? null : message.getAsString());
            JsonElement data = answer.get("data");
            // data is parsed only when the method gave a type and the answer holds a non-null
            // value; otherwise it stays unset.
            if (dataType != null && data != null && !data.isJsonNull()) {
                result.setData(mGson.fromJson(data, dataType));
            }
        } catch (Exception e) {
            // Every failure, from the network to the JSON or the type mapping, becomes code -1,
            // and a message already read stays set.
            result.setCode(-1);
        } finally {
            if (connection != null) {
                // The connection is closed on every path, including the early return.
                connection.disconnect();
            }
        }
        return result;
    }

    /** The request sign (see the class comment). */
    public static String sign(Map<String, String> params) {
        // Works on a sorted copy, so any map may be passed and it is left unchanged.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            // The sign entry itself is skipped, so signing a map that already holds one gives the
            // same result.
            if ("sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values go in raw: for {appId=7, time=5} the signed text is appId=7&time=5.
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 text on one line, with no trailing newline.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            // Java platforms must support SHA-256 and UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** ANDROID_ID, or a random id kept in preferences where the device has none. */
    private String deviceId() {
        // The class lock guards the static cache across instances and threads.
        synchronized (AccountApi.class) {
            // Without a context nothing is cached and an empty id is sent; the next call with a
            // context fills the cache.
            if (sDeviceId == null && mContext != null) {
                String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Where ANDROID_ID is empty, a random UUID is made once and kept in private
                // preferences, so the id stays the same across restarts.
                if (TextUtils.isEmpty(id)) {
                    SharedPreferences prefs = mContext.getSharedPreferences("evdavan_device", Context.MODE_PRIVATE);
                    id = prefs.getString("device_id", null);
                    if (id == null) {
                        id = UUID.randomUUID().toString();
                        // commit writes at once, blocking, before the id is used.
                        prefs.edit().putString("device_id", id).commit();
                    }
                }
                sDeviceId = id;
            }
            return sDeviceId == null ? "" : sDeviceId;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KB chunks until the end of the stream.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded only after the whole body is in memory, so a multi-byte UTF-8 character
            // split across chunks still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
