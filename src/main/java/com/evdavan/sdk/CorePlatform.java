/*
 * Keeps one process-wide store of SDK login state: channel info, the cached account, the login,
 * share and register listeners, and a login progress value. onLoginProgressFinish is the central
 * dispatcher. The login, account-switch and hidden paths each start a record sync and an account
 * check, and the login paths also clear user info and reset progress first. Each path then reports
 * its code to the login listener and, for a successful login, to LoginManager. The third-party
 * address is read from preferences and fetched in the background only when missing, and small
 * background tasks built on BaseHttpAsyncTask do the network work.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.evdavan.pay.PayConfig;
import com.evdavan.pay.PayHelper;
import com.evdavan.pay.PayInitializer;
import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.ChannelInfo;
import com.evdavan.sdk.bean.TermsInfo;
import com.evdavan.sdk.bean.ThirdAddress;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.db.RecordDao;
import com.evdavan.sdk.floatwindow.FloatViewManager;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.CountryCodeManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.manager.UserInfoStore;
import com.evdavan.sdk.tencent.TencentHelper;
import com.evdavan.sdk.ui.AppManager;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.ui.bind.BindFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * Holds SDK state (channel info, account, login listeners) and provides
 * the operations used throughout the SDK.
 */
public class CorePlatform {

    /**
     * Written by setBindType and read back by getBindType; nothing else in this class uses it.
     */
    private short mBindType = 0;
    /**
     * An in-memory flag, separate from the login store that setLoginState and isLoggedInLocally
     * read and write.
     */
    private boolean mIsLogined = false;

    private CompletionCallback mCompletionCallback;
    private TermsInfo mTermsInfo;
    /**
     * Null until saveChannelInfo creates it or ensureChannelInfo loads it from CountryCodeManager.
     */
    private ChannelInfo mChannelInfo;
    private TencentHelper mTencentHelper;
    private com.evdavan.sdk.bean.Account mAccount;
    /**
     * Both progress fields are only written here, by resetLoginState, which sets them back to 0
     * and false.
     */
    private volatile float mProgress;
    private volatile boolean mProgressCancel;
    /**
     * Never cleared through setLoginListener, because a null argument is ignored.
     */
    private EvdavanPlatform.OnLoginListener mOnLoginListener;
    private EvdavanPlatform.OnShareListener mOnShareListener;
    private EvdavanPlatform.OnRegisterSuccessListener mOnRegisterSuccessListener;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final CorePlatform INSTANCE = new CorePlatform();
    private String mPendingTag;

    private CorePlatform() {
    }

    public static CorePlatform getInstance() {
        return INSTANCE;
    }

    public final boolean isIsLogined() {
        return mIsLogined;
    }

    public final void setIsLogined(boolean isLogined) {
        this.mIsLogined = isLogined;
    }

    public final void setCompletionCallback(CompletionCallback callback) {
        this.mCompletionCallback = callback;
    }

    /**
     * Does nothing when no callback has been set.
     */
    public final void runCompletionCallback() {
        if (mCompletionCallback != null) {
            mCompletionCallback.onComplete();
        }
    }

    /**
     * Mutates the existing ChannelInfo instead of replacing it, so a reference returned earlier by
     * getChannelInfo sees the new values. The object is then persisted through CountryCodeManager.
     */
    public final void saveChannelInfo(Context ctx, int channelId, String channelName, int channelType) {
        if (mChannelInfo == null) {
            mChannelInfo = new ChannelInfo();
        }

        mChannelInfo.setChannelId(channelId);
        mChannelInfo.setChannelName(channelName);
        mChannelInfo.setChannelType(channelType);

        CountryCodeManager.getInstance().saveChannelInfo(ctx, mChannelInfo);
    }

    /**
     * Can still return a previously cached value when ctx is null, because ensureChannelInfo's
     * result is not checked here.
     */
    public final ChannelInfo getChannelInfo(Context ctx) {
        ensureChannelInfo(ctx);
        return mChannelInfo;
    }

    public final TermsInfo getProfile() {
        return mTermsInfo;
    }

    public final void setProfile(TermsInfo info) {
        this.mTermsInfo = info;
    }

    public static String getActivityLabel(Activity activity) {
        return readActivityLabel(activity);

    }

    /**
     * These three getters fall back to 0, "" and 0 when ensureChannelInfo fails. With a null
     * context that happens even if info is already cached, since the null check comes first.
     */
    public final int getChannelId(Context context) {
        if (ensureChannelInfo(context)) {
            return mChannelInfo.getChannelId();
        }
        return 0;
    }

    public final String getChannelName(Context context) {
        if (ensureChannelInfo(context)) {
            return mChannelInfo.getChannelName();
        }
        return "";
    }

    public final int getChannelType(Context context) {
        if (ensureChannelInfo(context)) {
            return mChannelInfo.getChannelType();
        }
        return 0;
    }

    /**
     * Loads from CountryCodeManager only while the field is null. A null load result leaves it
     * null, so the next call tries again.
     */
    public final boolean ensureChannelInfo(Context ctx) {
        if (ctx == null) {
            LogUtil2.error("CorePlatform", "context is null");
            return false;
        }

        if (this.mChannelInfo == null) {
            this.mChannelInfo = CountryCodeManager.getInstance().loadChannelInfo(ctx);
        }

        return this.mChannelInfo != null;
    }

    /**
     * The first call fixes the helper, and later calls with a different appId are ignored.
     */
    public final void initTencent(Context ctx, String appId) {
        if (null == mTencentHelper) {
            mTencentHelper = new TencentHelper(ctx, appId);
        }
    }

    public final TencentHelper getTencentHelper() {
        return mTencentHelper;
    }

    /**
     * Synchronized with setAccount so the lazy load and the reset do not interleave. If AccountDao
     * has no current account the field stays null and is queried again next time. Callers get
     * Account.newAccount(mAccount) rather than the field itself.
     */
    public final synchronized Account getAccount(Context ctx) {
        if (mAccount == null) {
            mAccount = AccountDao.getInstance(ctx).getCurrentAccount();
        }

        return Account.newAccount(mAccount);
    }

    public final synchronized void setAccount(Account account) {
        this.mAccount = account;
    }

    public final void setLoginListener(EvdavanPlatform.OnLoginListener onLoginListener) {
        if (onLoginListener != null) {
            this.mOnLoginListener = onLoginListener;
        }
    }

    public final void setRegisterSuccessListener(EvdavanPlatform.OnRegisterSuccessListener onRegisterSuccessListener) {
        this.mOnRegisterSuccessListener = onRegisterSuccessListener;
    }

    /**
     * The second listener argument is always true here.
     */
    public final void notifyRegisterSucceeded(short bindType) {
        if (this.mOnRegisterSuccessListener != null) {
            this.mOnRegisterSuccessListener.onRegisterSucceeded(bindType, true);
        } else {
            LogUtil2.debug("LoginManager", "onRegisterSucceeded is null!");
        }
    }

    public final void setShareListener(EvdavanPlatform.OnShareListener onShareListener) {
        this.mOnShareListener = onShareListener;
    }

    public final void setBindType(short bindType) {
        this.mBindType = bindType;
    }

    public final short getBindType() {
        return mBindType;
    }

    public final void onLoginHidden(Context context) {
        onLoginProgressFinish(context, 4);
    }

    /**
     * Logs the loginSDK statistics event and closes all screens through AppManager before running
     * the code 1 path.
     */
    public final void handleLoginSuccess(Context context, com.evdavan.sdk.bean.Account account) {
        StatisticsAgent.getInstance().onEvent(context, "loginSDK", ResourceUtil.buildAccountExtra(account));
        AppManager.getInstance().closeAll();
        onLoginProgressFinish(context, 1);
    }

    /**
     * Repeats the code 7 steps inline with the caller's tip instead of the resource string. It
     * reports 1 to the listener and then calls LoginManager.onLoginSuccessWithTip rather than
     * onLoginSuccess.
     */
    public final void handleLoginSuccessWithTip(Context context, com.evdavan.sdk.bean.Account account, String tip) {
        StatisticsAgent.getInstance().onEvent(context, "loginSDK", ResourceUtil.buildAccountExtra(account));
        AppManager.getInstance().closeAll();
        LogUtil2.debug("CorePlatform", "ResponseCode.PLATFORM_LOGIN_SUCCESS_AND_TIP");
        NetworkUtil2.getInstance(context).onLogin();
        resetLoginState(context);
        syncRecords(context, null);
        validateAccount(context);
        ToastUtil.show(context, tip);
        if (this.mOnLoginListener != null) {
            this.mOnLoginListener.finishLoginProgress(1);
        } else {
            LogUtil2.error("CorePlatform", "OnLoginListener is null");
        }

        LoginManager.getInstance();
        LoginManager.onLoginSuccessWithTip(context);
    }

    /**
     * Unlike handleLoginSuccess it does not close screens here; case 6 calls
     * AppManager.onAccountChanged instead.
     */
    public final void handleAccountSwitch(Context context, com.evdavan.sdk.bean.Account account) {
        StatisticsAgent.getInstance().onEvent(context, "loginSDK", ResourceUtil.buildAccountExtra(account));
        onLoginProgressFinish(context, 6);
    }

    /**
     * Codes: 1 login success, 4 hidden, 5 logout, 6 account changed,
     * 7 login success with a tip (reported to the listener as 1).
     */
    public final void onLoginProgressFinish(Context ctx, int code) {
        // Cases 1, 6 and 7 share the same steps: notify NetworkUtil2 of login, clear UserInfoStore
        // and progress, sync records and validate the account. Case 5 does not touch the stored
        // account; callers clear it first, as logoutLocal and logoutAndRefresh do. Any other code
        // only logs here but is still forwarded to the listener below.
        switch (code) {
            case 6:
                LogUtil2.debug("CorePlatform", "ResponseCode.PLATFORM_CHANGE_ACCOUNT");
                NetworkUtil2.getInstance(ctx).onLogin();
                resetLoginState(ctx);
                syncRecords(ctx, null);
                validateAccount(ctx);
                AppManager.getInstance().onAccountChanged();
                break;
            case 1:
                LogUtil2.debug("CorePlatform", "ResponseCode.PLATFORM_LOGIN_SUCCES");
                NetworkUtil2.getInstance(ctx).onLogin();
                resetLoginState(ctx);
                syncRecords(ctx, null);
                validateAccount(ctx);
                break;
            case 7:
                LogUtil2.debug("CorePlatform", "ResponseCode.PLATFORM_LOGIN_SUCCESS_AND_TIP");
                NetworkUtil2.getInstance(ctx).onLogin();
                resetLoginState(ctx);
                syncRecords(ctx, null);
                validateAccount(ctx);
                ToastUtil.show(ctx, ResourceUtil.getString(ctx, "lib_set_password_next_time_tips"));
                // Rewriting the code makes the listener see 1 and lets the code == 1 branch below
                // call LoginManager.onLoginSuccess.
                code = 1;
                break;
            case 5:
                LogUtil2.debug("CorePlatform", "ResponseCode.PLATFORM_LOGOUT");
                NetworkUtil2.getInstance(ctx).onLogout();
                FloatViewManager.getInstance().hideFloatView(ctx);
                break;
            case 4:
                syncRecords(ctx, null);
                validateAccount(ctx);
                LogUtil2.debug("CorePlatform", "ResponseCode.PLATFORM_HIDDEN");
                break;
            default:
                LogUtil2.debug("CorePlatform", "Default");
                break;
        }

        if (this.mOnLoginListener != null) {
            this.mOnLoginListener.finishLoginProgress(code);
        } else {
            LogUtil2.error("CorePlatform", "OnLoginListener is null");
        }

        // Only code 1 reaches here, including 7 after rewriting; 6 (account change) does not call
        // onLoginSuccess.
        if (code == 1) {
            LoginManager.getInstance();
            LoginManager.onLoginSuccess(ctx);
        }
    }

    public final void setPendingTag(String tag) {
        this.mPendingTag = tag;
    }

    public final void notifyShareCallback(int result) {
        if (this.mOnShareListener != null) {
            this.mOnShareListener.onShareCallBack(result);
        }
    }

    /**
     * Acts only for an account with a positive user id. Order: clear the DB row and cache, tell
     * LoginManager about the logout, then dispatch code 5 to hide the float view and notify the
     * listener.
     */
    public final void logoutAndRefresh(Context ctx) {
        com.evdavan.sdk.bean.Account account = getAccount(ctx);
        if (account != null && account.getUserId() > 0L) {
            clearAccount(ctx, account);

            LoginManager.getInstance();
            LoginManager.onLogout(ctx, true);
            CorePlatform.getInstance().onLoginProgressFinish(ctx, 5);

        }
    }

    /**
     * Nulling the cache makes the next getAccount reload whatever AccountDao now reports as
     * current.
     */
    public final void clearAccount(Context ctx, Account account) {
        resetLoginState(ctx);
        AccountDao.getInstance(ctx).removeAccount(account);
        setAccount(null);
    }

    private void resetLoginState(Context ctx) {
        UserInfoStore.getInstance().clear(ctx);
        mProgress = 0.0F;
        mProgressCancel = false;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    private static int readChannelIdFromManifest(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is absent; no meta-data at all reads as 0 too.
            return appInfo.metaData == null ? 0 : appInfo.metaData.getInt("evdavan_channelId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null when the activity's component cannot be found, so callers of getActivityLabel
     * must handle null.
     */
    private static String readActivityLabel(Activity activity) {
        try {
            ActivityInfo activityInfo = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0);

            CharSequence lable = activityInfo.loadLabel(activity.getPackageManager());
            return lable.toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 when the properties resource is missing or the evdavan_channelId value is absent
     * or not an integer. A missing key makes trim throw, which the catch absorbs. Example: a value
     * of " 12 " is trimmed and parsed to 12.
     */
    private static int readChannelIdFromAssets() {
        int ret = -1;
        InputStream inputStream = CorePlatform.class
                .getResourceAsStream("/assets/evdavan_game_sdk_opt.properties");
        Properties properties = new Properties();
        try {
            if (inputStream != null) {
                properties.load(inputStream);
                ret = Integer.parseInt(properties.getProperty("evdavan_channelId").trim());
            }
        } catch (Exception e) {
            Log.e("CorePlatform", "getChannelIdFromAssetFile: can not get channelId from AssetFile !");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * The assets file takes priority and the manifest is consulted only for -1, so the result is 0
     * when neither source supplies an id.
     */
    public static int resolveChannelId(Context context) {
        int channelId = readChannelIdFromAssets();
        if (channelId == -1) {
            channelId = readChannelIdFromManifest(context);
        }

        return channelId;
    }

    /**
     * The third super argument is true only when a listener is supplied.
     */
    private final class ThirdAddressTask extends BaseHttpAsyncTask {
        private Context mContext;
        private AddressListener mAddressListener;

        public ThirdAddressTask(Context ctx, AddressListener addressListener) {
            super(ctx, ResourceUtil.getString(ctx, "lib_is_getting_third_address"), addressListener != null);
            this.mContext = ctx;
            this.mAddressListener = addressListener;
        }

        @Override
        protected final void onSuccess(ApiResult<?> apiResult) {
            CountryCodeManager.getInstance();
            ThirdAddress address = (ThirdAddress) apiResult.getData();
            if (address != null) {
                SharedPreferences.Editor editor = CountryCodeManager.getInstance()
                        .getPreferences(mContext, "evdavan_preference_app_info").edit();
                editor.putString("preference_webview_url", new Gson().toJson(address));
                editor.commit();
            }
            if (mAddressListener != null) {
                mAddressListener.onAddressReceived((ThirdAddress) apiResult.getData());
            }
        }

        @Override
        protected final void onAccountError() {
            // do nothing
        }

        @Override
        protected final void onFailure(ApiResult<?> apiResult) {
            // do nothing
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return new AccountApi(this.mContext).getThirdAddress();
        }
    }

    public interface AddressListener {
        void onAddressReceived(ThirdAddress webInfo);
    }

    /**
     * Removes the cached address and immediately starts a refetch with the application context and
     * no listener, so the new value only reaches preferences.
     */
    public final void clearCachedAddress(Context ctx) {
        SharedPreferences.Editor editor = CountryCodeManager.getInstance()
                .getPreferences(ctx, "evdavan_preference_app_info").edit();
        editor.remove("preference_webview_url");
        editor.commit();

        new ThirdAddressTask(ctx.getApplicationContext(), null).startTask();
    }

    /**
     * On a cache hit the cached value is returned and the listener is never called. On a miss it
     * returns null and the listener gets the fetched address later from
     * ThirdAddressTask.onSuccess.
     */
    public final ThirdAddress getThirdAddress(Context ctx, AddressListener listener) {
        ThirdAddress info = CountryCodeManager.getInstance().getThirdAddress(ctx);
        if (info == null) {
            new ThirdAddressTask(ctx, listener).execute();
        }
        return info;
    }

    /**
     * True if either the logged-in flag or a stored login record exists in the login store.
     */
    public static boolean hasValidLogin(Context context) {
        return isLoggedInLocally(context) || CountryCodeManager.getInstance().getLoginStore().hasLoginRecord(context);
    }

    /**
     * Persists the flag first so that AccountManager listeners read the new state when notified.
     */
    public static void setLoginState(Context context, boolean isLogined) {
        CountryCodeManager.getInstance().getLoginStore().setLoggedIn(context, isLogined);
        AccountManager.getInstance().notifyLoginStateChanged();
    }

    public static boolean isLoggedInLocally(Context context) {
        return CountryCodeManager.getInstance().getLoginStore().isLoggedIn(context);
    }

    /**
     * Opens ActivityLogin with BindFragment, BIND_SINA as the bind type and the share bundle. No
     * new-task flag is added, so the caller's context must be able to start activities directly.
     */
    public static void openShareBindActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra("fragmentClazz", BindFragment.class);
        intent.putExtra("extra_bind_type", EvdavanPlatform.BIND_SINA);
        intent.putExtra("extra_share_info", bundle);
        context.startActivity(intent);
    }

    /**
     * Skips silently when there is no account or no network; the listener then never fires.
     */
    public final void syncRecords(Context context, SyncListener listener) {
        com.evdavan.sdk.bean.Account account = getAccount(context);
        if (account != null && NetworkUtil2.getInstance(context).isNetworkAvailable(false)) {
            new SyncRecordsTask(context, account, listener).startTask();
        }
    }

    /**
     * The PayInitializer instance is discarded, and only PayHelper.createConfig supplies the
     * result.
     */
    public static PayConfig getPayHelper(Context ctx) {
        new PayInitializer();
        return PayHelper.createConfig(ctx);

    }

    public interface SyncListener {
        void onSyncDone();
    }

    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Keeps only the application context, so the caller's context is not held while the request
     * runs.
     */
    private final class SyncRecordsTask extends BaseHttpAsyncTask {
        private com.evdavan.sdk.bean.Account account;
        private Context appContext;
        private SyncListener syncListener;

        private SyncRecordsTask(Context context, com.evdavan.sdk.bean.Account account, SyncListener syncListener) {
            super(context.getApplicationContext(), "", false);
            this.appContext = context.getApplicationContext();
            this.account = account;
            this.syncListener = syncListener;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            AccountApi accountApi = new AccountApi(this.appContext);
            long syncMarkType2 = RecordDao.getInstance(this.appContext).getLastSyncMark(this.account, 2);
            long syncMarkType1 = RecordDao.getInstance(this.appContext).getLastSyncMark(this.account, 1);
            long syncMarkType3 = RecordDao.getInstance(this.appContext).getLastSyncMark(this.account, 3);
            return accountApi.syncRecords(this.account, syncMarkType2, syncMarkType1, syncMarkType3);
        }

        @Override
        protected final void onSuccess(ApiResult<?> result) {
            // Records are saved before onSyncDone, and the listener is only called when the
            // response carries data.
            if (result.getData() != null) {
                List recordInfos = (List) result.getData();
                RecordDao.getInstance(this.appContext).saveRecords(this.account, recordInfos);
                if (syncListener != null) {
                    syncListener.onSyncDone();
                }
            }
        }
    }

    /**
     * Verifies the current account in the background and writes the answer into the login store
     * through setLoginState.
     */
    private final class ValidateAccountTask extends BaseHttpAsyncTask {
        private Context appContext;

        private ValidateAccountTask(Context context) {
            super(context.getApplicationContext(), "", false);
            this.appContext = context.getApplicationContext();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return new AccountApi(this.appContext).verifyAccount(getAccount(this.appContext));
        }

        @Override
        protected final void onSuccess(ApiResult<?> result) {
            // Expects the result data to be a non-null Boolean.
            boolean verified = ((Boolean) result.getData()).booleanValue();
            setLoginState(this.appContext, verified);
        }
    }

    public final void validateAccount(Context ctx) {
        if (getAccount(ctx) != null) {
            new ValidateAccountTask(ctx).startTask();
        }
    }

    /**
     * Unlike logoutAndRefresh it needs only a non-null account, with no user-id check, and it
     * skips LoginManager.onLogout.
     */
    public final void logoutLocal(Context context) {
        Account account = getAccount(context);
        if (account != null) {
            clearAccount(context, account);
            onLoginProgressFinish(context, 5);
        }
    }
}
