/*
 * Carries a login from the server answer to the game's callback, holding the pending user of a
 * login that cannot complete yet in static fields. login runs off the UI thread: a password login
 * is followed by a binding check, whose code 0 saves the account and whose 12004 keeps the user
 * pending for the phone-binding page. A CODE_REAL_NAME_REQUIRED failure keeps the returned account
 * pending and opens the real-name page, which comes back through loginWithToken. TokenLoginTask
 * then refreshes the token, saves the account and ends in completeLogin or completeAutoLogin. The
 * singleton's instance methods and the static ones share the same fields, and clearLoginInfo
 * empties them all except the login channel.
 */
package com.evdavan.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.BindingInfo;
import com.evdavan.sdk.bean.FloatMessage;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.floatwindow.FloatViewManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.ui.bind.BindFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.RealNameAuthFragment;
import com.evdavan.sdk.util.StringUtil;

import java.util.HashMap;

/**
 * Ends the login flows: completes a login (the account is saved by the flow, the SDK screens close
 * and the game hears the result through CorePlatform.onLoginProgressFinish), keeps the pending
 * login of a flow that must first bind a phone or pass the real-name step, and opens those steps.
 */
public class LoginManager {

    /** Login answer code: the account must pass the real-name step before the login completes. */
    public static final int CODE_REAL_NAME_REQUIRED = 12005;

    /**
     * Created eagerly with the class, so getInstance never returns null and needs no lock.
     */
    private static final LoginManager INSTANCE = new LoginManager();

    // The pending login: a user and token that are not the saved account yet.
    private static long sTempUserId;
    /**
     * Set together with the user id by saveTempUser; getLoginTempInfo reads both back.
     */
    private static String sTempToken;
    /**
     * Taken from the pending BindingInfo by saveBindingInfo; zero when nothing is pending.
     */
    private static short sTempPlatform;
    /**
     * The whole pending account, set only on a real-name failure; loginWithToken prefers it when
     * its id matches the one passed in.
     */
    private static Account sTempAccount;
    private static BindingInfo sBindingInfo;
    /**
     * Contact details for the real-name page; built in handleLoginFailure and dropped by
     * onRealNameSuccess or clearLoginInfo.
     */
    private static RealNameInfo sRealNameInfo;
    /**
     * The server's message from the real-name failure, shown by getRealNameTips instead of the
     * default text.
     */
    private static String sRealNameTips;
    /**
     * Kept apart from the pending login: clearLoginInfo leaves it, so later success and failure
     * events carry the last channel saved.
     */
    private static String sLoginChannel;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Password login for a phone, email or user name. Blocking: runs in doInBackground and returns
     * the answer for BaseHttpAsyncTask.handleResponse. Binding code 0 saves the account; 12004
     * keeps it as the pending login.
     */
    public ApiResult<?> login(Context ctx, String account, String password) {
        // Both requests below block, so this method must stay on the background thread of the
        // calling task.
        AccountApi accountApi = new AccountApi(ctx);
        ApiResult<Account> result = accountApi.loginByPassword(account, password);
        Account user = result.getData();
        // A failed login, or code 0 without an account, goes back unchanged and no binding check
        // is made.
        if (result.getCode() == 0 && user != null) {
            if (user.isNewLogin()) {
                // Records the new account's platform so notifyNewLogin can later report the
                // registration with it.
                CorePlatform.getInstance().setBindType(user.getPlatform());
            }
            // Second request: the binding answer decides whether the login may complete now.
            ApiResult<BindingInfo> binding = accountApi.getBindingInfo(user);
            if (binding.getCode() == 0) {
                // Only this path saves the account; completeLogin later reads it back from
                // CorePlatform.
                AccountManager.getInstance().saveAccount(ctx, user);
            } else if (binding.getCode() == 12004) {
                // Phone binding required: the user and token stay pending and are not saved as the
                // account.
                saveLoginToken(ctx, user.getUserId(), user.getToken());
                saveBindingInfo(ctx, binding.getData());
            }
            // The binding answer replaces the login's code and message while the data stays the
            // Account, so the caller branches on it. For example, login 0 followed by binding
            // 12004 returns 12004, and any other binding code is passed on with nothing saved or
            // kept.
            result.setCode(binding.getCode());
            result.setMessage(binding.getMessage());
        }
        return result;
    }

    /**
     * Logs in again as the pending user with this id, else as the current account (after the
     * real-name step or a new password), then completes the login and calls back.
     */
    public void loginWithToken(Context ctx, String userId, String token, LoginCallback callback,
                               boolean isManualLogin, String loginMethod, String loginType, boolean afterRealName) {
        // Compares ids as strings: a pending account with id 1001 and userId "1001" is used, and
        // any other id falls back to the saved account. If neither exists, TokenLoginTask sends no
        // request.
        Account account = sTempAccount;
        if (account == null || !String.valueOf(account.getUserId()).equals(userId)) {
            account = CorePlatform.getInstance().getAccount(ctx);
        }
        new TokenLoginTask(ctx, account, callback, isManualLogin, loginType).startTask();
    }

    /**
     * Counts a successful login; the channel saved by saveLoginChannel is sent, or an empty string
     * when none was saved.
     */
    public void onLoginSuccess(Context ctx, String loginType) {
        HashMap<String, String> params = ResourceUtil.getStatisticsParams(ctx);
        params.put("type", loginType);
        params.put(ResourceUtil.KEY_LOGIN_METHOD, sLoginChannel == null ? "" : sLoginChannel);
        StatisticsAgent.getInstance().onEvent(ctx, "loginSuccessSDK", params);
    }

    /** Called by CorePlatform once the game heard the login: the pending login is done. */
    public static void onLoginSuccess(Context ctx) {
        clearLoginInfo();
    }

    /**
     * Clears the pending login exactly as onLoginSuccess does; no tip is shown here.
     */
    public static void onLoginSuccessWithTip(Context ctx) {
        clearLoginInfo();
    }

    public static void onLogout(Context ctx, boolean clearState) {
        // The pending login always goes; the stored login state is reset only when clearState is
        // true.
        clearLoginInfo();
        if (clearState) {
            setLoginState(ctx, false);
        }
    }

    public static void clearLoginInfo() {
        // Resets every pending field to its empty value; sLoginChannel is left as it is.
        sTempUserId = 0L;
        sTempToken = null;
        sTempPlatform = 0;
        sTempAccount = null;
        sBindingInfo = null;
        sRealNameInfo = null;
        sRealNameTips = null;
    }

    public static void setLoginState(Context ctx, boolean isLogined) {
        // Forwards to CorePlatform, which holds the logged-in flag.
        CorePlatform.setLoginState(ctx, isLogined);
    }

    /** The account is saved: close the SDK screens and report 1. */
    public void completeLogin(Context ctx) {
        // Reads the account saved by login or TokenLoginTask, so it must run after saveAccount;
        // the registration report goes out before the login result.
        Account account = CorePlatform.getInstance().getAccount(ctx);
        notifyNewLogin(account);
        CorePlatform.getInstance().handleLoginSuccess(ctx, account);
    }

    public void finishLogin(Context ctx) {
        completeLogin(ctx);
    }

    public void completeAccountSwitch(Context ctx) {
        // Same reporting as completeLogin, then the switch is handed to CorePlatform; when ctx is
        // not an Activity nothing is finished here.
        Account account = CorePlatform.getInstance().getAccount(ctx);
        notifyNewLogin(account);
        CorePlatform.getInstance().handleAccountSwitch(ctx, account);
        // AppManager closes the pages below; the login host on top ends here.
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }

    /** Reports 1 without closing other screens; the caller finishes its own. */
    public void completeAutoLogin(Context ctx) {
        notifyNewLogin(CorePlatform.getInstance().getAccount(ctx));
        CorePlatform.getInstance().onLoginProgressFinish(ctx, 1);
    }

    public void completeLoginWithTip(Context ctx, String tip) {
        Account account = CorePlatform.getInstance().getAccount(ctx);
        notifyNewLogin(account);
        // The tip is shown in the floating view here and also handed on to CorePlatform.
        FloatViewManager.getInstance().showMessage(new FloatMessage(8, null, tip, null));
        CorePlatform.getInstance().handleLoginSuccessWithTip(ctx, account, tip);
    }

    private static void notifyNewLogin(Account account) {
        // Reports a registration only for an account the server marked as new, using the bind type
        // stored by login; a null account reports nothing.
        if (account != null && account.isNewLogin()) {
            CorePlatform.getInstance().notifyRegisterSucceeded(CorePlatform.getInstance().getBindType());
        }
    }

    /**
     * Code CODE_REAL_NAME_REQUIRED (data: the account) keeps the login pending and opens the
     * real-name page; every failure is counted.
     */
    public void handleLoginFailure(Context ctx, String loginType, String loginMethod, ApiResult<?> result) {
        // All three checks must hold; a 12005 answer without an Account as data opens nothing but
        // is still counted below.
        if (result != null && result.getCode() == CODE_REAL_NAME_REQUIRED && result.getData() instanceof Account) {
            Account account = (Account) result.getData();
            // The account from the failure becomes the pending login that loginWithToken will pick
            // up by its id.
            saveTempUser(ctx, account.getUserId(), account.getToken());
            sTempAccount = account;
            // The user name becomes the contact email only when it looks like an email; otherwise
            // the page gets a null email.
            String email = StringUtil.isEmail(account.getUserName()) ? account.getUserName() : null;
            sRealNameInfo = new RealNameInfo(account.isOversea(), account.getPhone(), email);
            sRealNameTips = result.getMessage();
            Bundle args = new Bundle();
            args.putString("source", ResourceUtil.SOURCE_LOGIN);
            args.putBoolean("EXTRA_IS_BEFORE_LOGIN", true);
            args.putBoolean("extra_wether_force_realname", true);
            args.putBoolean("isFromLogin", true);
            // RealNameAuthFragment hands these two back to loginWithToken as method and type.
            args.putString(ResourceUtil.EXTRA_CONTACT_KEY, loginMethod);
            args.putString(ResourceUtil.EXTRA_EMAIL_KEY, loginType);
            ActivityLogin.start(ctx, RealNameAuthFragment.class, args);
        }
        // The failure event is sent for every call, whether or not the page was opened.
        HashMap<String, String> params = ResourceUtil.getStatisticsParams(ctx);
        params.put("type", loginType);
        params.put(ResourceUtil.KEY_LOGIN_METHOD, loginMethod);
        // A null result is counted with an empty code.
        params.put("code", result == null ? "" : String.valueOf(result.getCode()));
        StatisticsAgent.getInstance().onEvent(ctx, "loginFailedSDK", params);
    }

    public static void onLoginFailed(Context ctx, String loginMethod, String loginType, ApiResult<?> result) {
        // The static form takes method before type, while the instance method takes type first, so
        // the two are passed in swapped order.
        getInstance().handleLoginFailure(ctx, loginType, loginMethod, result);
    }

    /** Only an initial login reports to the game. */
    public void notifyLoginResult(Context ctx, boolean fromLogin, int code) {
        // Reports code only for a login the game started; otherwise nothing is sent.
        if (fromLogin) {
            CorePlatform.getInstance().onLoginProgressFinish(ctx, code);
        }
    }

    /** The user left a pending login: an initial login reports cancel (3). */
    public void exitAccount(Context ctx, boolean fromLogin) {
        // Clears first, so the pending user is gone before the game hears the cancel.
        clearLoginInfo();
        notifyLoginResult(ctx, fromLogin, ResourceUtil.LOGIN_CANCEL);
    }

    public void clearLoginState(Context ctx) {
        // Only the pending login is cleared; the stored login state is left.
        clearLoginInfo();
    }

    // The 12004 answer (phone binding required) opens the binding page for the pending login.

    public void startBindCellphone(Context ctx, boolean fromLogin) {
        // Fixed flags for the third-party path: opened during login, phone rather than email, not
        // cancelable, and the third-party type as both method and type.
        openBindPhone(ctx, true, fromLogin, false, ResourceUtil.BIND_PHONE_TYPE, false,
                ResourceUtil.LOGIN_TYPE_THIRD_PARTY, ResourceUtil.LOGIN_TYPE_THIRD_PARTY);
    }

    public static void startBindPhone(Context ctx, boolean whenLogin, boolean isEmail, String source,
                                      boolean cancelable, String loginMethod, String loginType) {
        // Always marked as from login, whatever the caller's flow.
        openBindPhone(ctx, whenLogin, true, isEmail, source, cancelable, loginMethod, loginType);
    }

    public void restartLogin(Context ctx, boolean whenLogin, boolean fromLogin, String source,
                             boolean cancelable, String loginMethod, String loginType) {
        // Opens the same binding page in phone mode; retryLogin passes exactly the same arguments.
        openBindPhone(ctx, whenLogin, fromLogin, false, source, cancelable, loginMethod, loginType);
    }

    public void retryLogin(Context ctx, boolean whenLogin, boolean fromLogin, String source,
                           boolean cancelable, String loginMethod, String loginType) {
        openBindPhone(ctx, whenLogin, fromLogin, false, source, cancelable, loginMethod, loginType);
    }

    private static void openBindPhone(Context ctx, boolean whenLogin, boolean fromLogin, boolean isEmail,
                                      String source, boolean cancelable, String loginMethod, String loginType) {
        // Every entry point ends here, so the bundle always carries all seven entries.
        Bundle args = new Bundle();
        args.putBoolean("extra_type_info_bind_phone_when_login", whenLogin);
        args.putBoolean("isFromLogin", fromLogin);
        args.putBoolean("isEmailLogin", isEmail);
        args.putString("source", source);
        args.putBoolean("EXTRA_BIND_PHONE_IS_CANCELABLE", cancelable);
        args.putString(ResourceUtil.KEY_LOGIN_METHOD, loginMethod);
        args.putString(ResourceUtil.KEY_LOGIN_TYPE, loginType);
        ActivityLogin.start(ctx, BindFragment.class, args);
    }

    public static void saveTempUser(Context ctx, long userId, String token) {
        // Overwrites only the id and token; sTempAccount and the binding info stay as the earlier
        // step stored them.
        sTempUserId = userId;
        sTempToken = token;
    }

    public static void saveLoginToken(Context ctx, long userId, String token) {
        saveTempUser(ctx, userId, token);
    }

    public void saveUserToken(Context ctx, long userId, String token) {
        saveTempUser(ctx, userId, token);
    }

    public static void saveTempPlatform(Context ctx, short platform) {
        sTempPlatform = platform;
    }

    public static void saveBindingInfo(Context ctx, BindingInfo info) {
        sBindingInfo = info;
        // A null info clears the binding info but keeps the platform saved before.
        if (info != null) {
            saveTempPlatform(ctx, info.getPlatform());
        }
    }

    public void handleBindingInfo(Context ctx, BindingInfo info) {
        saveBindingInfo(ctx, info);
    }

    public void saveLoginChannel(Context ctx, String channel) {
        // Stays until the next call replaces it.
        sLoginChannel = channel;
    }

    public LoginTempInfo getLoginTempInfo(Context ctx) {
        // A fresh snapshot of the pending pair; with nothing pending the id is "0" and the token
        // null.
        return new LoginTempInfo(String.valueOf(sTempUserId), sTempToken);
    }

    public RealNameInfo getRealNameInfo(Context ctx) {
        // Never null: with no pending real-name data, the page gets a non-oversea user with no
        // phone and no email.
        return sRealNameInfo != null ? sRealNameInfo : new RealNameInfo(false, null, null);
    }

    public String getRealNameTips(Context ctx) {
        // The server's message from the last real-name failure, else the string resource
        // lib_realname_tips_complete_later.
        return sRealNameTips != null ? sRealNameTips
                : ResourceUtil.getString(ctx, "lib_realname_tips_complete_later");
    }

    /** The real-name step is passed; the pending user stays for loginWithToken. */
    public void onRealNameSuccess(Context ctx) {
        // Only the real-name data goes; sTempUserId, sTempToken and sTempAccount stay so
        // loginWithToken can still match the pending account.
        sRealNameInfo = null;
        sRealNameTips = null;
    }

    public void notifyAccountChanged() {
        AccountManager.getInstance().notifyLoginStateChanged();
    }

    /**
     * Inner class: it calls completeLogin, handleLoginFailure and onLoginSuccess on the enclosing
     * singleton and reads sLoginChannel.
     */
    private final class TokenLoginTask extends BaseHttpAsyncTask {
        private final Context mContext;
        private final Account mAccount;
        private final LoginCallback mCallback;
        private final boolean mManualLogin;
        private final String mLoginType;

        TokenLoginTask(Context ctx, Account account, LoginCallback callback,
                       boolean manualLogin, String loginType) {
            super(ctx, ResourceUtil.getString(ctx, "lib_logining"), true);
            mContext = ctx;
            mAccount = account;
            mCallback = callback;
            mManualLogin = manualLogin;
            mLoginType = loginType;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // No account to refresh: no request is sent and null is returned.
            if (mAccount == null) {
                return null;
            }
            // Blocking refresh of the token; a success is saved at once so completeLogin in
            // onSuccess reads the new token.
            ApiResult<Account> result = new AccountApi(mContext).refreshLogin(mAccount);
            if (result.getCode() == 0 && result.getData() != null) {
                AccountManager.getInstance().saveAccount(mContext, result.getData());
            }
            return result;
        }

        @Override
        protected void onSuccess(ApiResult result) {
            // Counts the success, then ends the login: a manual login closes the SDK screens, and
            // an automatic one only reports 1.
            onLoginSuccess(mContext, mLoginType);
            if (mManualLogin) {
                completeLogin(mContext);
            } else {
                completeAutoLogin(mContext);
            }
            if (mCallback != null) {
                // The caller's callback runs last, after the game has been told.
                mCallback.onComplete();
            }
        }

        @Override
        protected void onFailure(ApiResult result) {
            // The saved channel stands in for the login method, and a 12005 answer here opens the
            // real-name page again.
            handleLoginFailure(mContext, mLoginType, sLoginChannel, result);
        }
    }

    /** Implemented by the login host activities; the flags come from the intent that started them. */
    public interface LoginListener {
        boolean isFromLogin();

        boolean isEmailLogin();

        boolean isManualLogin();

        boolean isLoginThenFinish();

        boolean isRememberPassword();
    }

    public interface LoginCallback {
        void onComplete();
    }

    /**
     * Immutable snapshot: later changes to the pending fields don't change an instance already
     * returned.
     */
    public static final class LoginTempInfo {
        private final String mUserId;
        private final String mToken;

        LoginTempInfo(String userId, String token) {
            mUserId = userId;
            mToken = token;
        }

        public String getUserId() {
            return mUserId;
        }

        public String getToken() {
            return mToken;
        }
    }

    /**
     * Immutable data for the real-name page, built by handleLoginFailure or as the empty default
     * by getRealNameInfo.
     */
    public static final class RealNameInfo {
        private final boolean mOversea;
        private final String mPhone;
        private final String mEmail;

        RealNameInfo(boolean oversea, String phone, String email) {
            mOversea = oversea;
            mPhone = phone;
            mEmail = email;
        }

        public boolean isOversea() {
            return mOversea;
        }

        public String getPhone() {
            return mPhone;
        }

        public String getEmail() {
            return mEmail;
        }
    }
}
