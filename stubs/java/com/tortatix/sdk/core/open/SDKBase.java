/*
 * Stand-in for the channel SDK's sign-in and billing facade (outside code). Sign-in reports the
 * account that a run or test set (setAccount) and cancels when none is set; billing records the
 * order (lastOrder) and answers unpaid. getUserId and
 * getPassword answer the signed-in account's id and token ("" when signed out). The adult
 * query answers from the account's birth date (0 adult, 1 minor, 2 unknown). The exit view is left
 * to the game. The BI name is the application's meta-data ONESDK_BI_NAME. Answers come on the main
 * looper, as a channel answers after its own screens; lifecycle calls complete at once.
 */
package com.tortatix.sdk.core.open;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.tortatix.sdk.core.param.OrderParams;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

public class SDKBase {
    private static final String TAG = "SDKBase";
    private static final SDKBase INSTANCE = new SDKBase();
    private static String[] sAccount;

    public enum UserInfoType {
        CREATE_ROLE, ROLE_LEVEL_CHANGE
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SDKInterface.LogoutCallBack mLogoutCallBack;
    /** The signed-in account: userId, token, birth (yyyyMMdd), name; null when signed out. */
    private String[] mUser;
    private OrderParams mLastOrder;

    public static SDKBase getInstance(Context context) {
        return INSTANCE;
    }

    /** The account the next sign-in reports, or null to make it cancel. */
    public static void setAccount(String userId, String token, String birth, String name) {
        sAccount = userId == null ? null : new String[]{userId, token, birth, name};
    }

    public void onCreate(SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void init(final int appId, final String appKey, final SDKInterface.InitCallBack callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (appId != 0 && !TextUtils.isEmpty(appKey)) {
                    callBack.initSucceed("init ok");
                } else {
                    callBack.initFailed("no app id or key");
                }
            }
        });
    }

    public String getBIName() {
        Bundle metaData = OneSDKManagerAPI.metaData(ActivityThread.currentApplication());
        return metaData == null ? "" : metaData.getString("ONESDK_BI_NAME", "");
    }

    public String getUserId() {
        return mUser == null ? "" : mUser[0];
    }

    public String getPassword() {
        return mUser == null ? "" : mUser[1];
    }

    public void setLogoutCallBack(SDKInterface.LogoutCallBack callBack) {
        mLogoutCallBack = callBack;
    }

    public void doLogin(final SDKInterface.LoginCallBack callBack) {
        final String[] account = sAccount;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    Log.d(TAG, "sign-in cancelled: no account set");
                    callBack.cancelled();
                    return;
                }
                mUser = account;
                Log.d(TAG, "signed in " + account[0]);
                callBack.succeed(account[0], account[1], account[2], account[3]);
            }
        });
    }

    public void doLogout() {
        final boolean signedIn = mUser != null;
        mUser = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "logout, signed in before: " + signedIn);
                if (mLogoutCallBack == null) {
                    return;
                }
                if (signedIn) {
                    mLogoutCallBack.succeed();
                } else {
                    mLogoutCallBack.failed("not signed in");
                }
            }
        });
    }

    public void onesdkQueryIsAdult(final SDKInterface.QueryIsAdultCallBack callBack) {
        final String[] user = mUser;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callBack.onFailed(1, "not signed in");
                    return;
                }
                try {
                    LocalDate birth = LocalDate.parse(user[2], DateTimeFormatter.BASIC_ISO_DATE);
                    callBack.onSucceed(Period.between(birth, LocalDate.now()).getYears() >= 18 ? 0 : 1, "");
                } catch (RuntimeException e) {
                    callBack.onSucceed(2, "birth date unknown");
                }
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.ExitCallBack callBack) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        callBack.onGameHasExitView();
        return true;
    }

    public void doPay(final OrderParams order, final SDKInterface.PayCallBack callBack) {
        mLastOrder = order;
        Log.d(TAG, "pay " + order);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.failed((String) order.get("orderNum"), "unpaid");
            }
        });
    }

    /** The last order handed to doPay. */
    public OrderParams lastOrder() {
        return mLastOrder;
    }

    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data, SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onNewIntent(android.content.Intent intent, SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onDestroy(SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onPause(SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onRestart(SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onResume(SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onStart(SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onStop(SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onAttachedToWindow(SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }
}
