/*
 * Carries out the game's calls by routing them to CorePlatform, AccountDao, the SDK's pages and
 * PayHelper. The account forum, payment and code scanning need a stored account; without one they
 * open the login instead and report nothing. Web pages get their address from CorePlatform, which
 * answers from its cache or later through a listener. The static fields (orientation,
 * identification listener, WeChat sharer) are shared by every instance, so a value set through one
 * instance is seen by all.
 */
package com.evdavan.sdk.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evdavan.pay.PayHelper;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.ThirdAddress;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.manager.CountryCodeManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.bind.BindFragment;
import com.evdavan.sdk.ui.forum.ForumInfoFragment;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.ui.login.AccountSelectFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.ui.login.PhoneLoginFragment;
import com.evdavan.sdk.ui.login.PlatformLoginFragment;
import com.evdavan.sdk.ui.login.RealNameAuthFragment;
import com.evdavan.sdk.ui.login.WeChatShare;
import com.evdavan.sdk.ui.scanCode.ScanCodeActivity;
import com.evdavan.sdk.util.StringUtil;

/**
 * The game's account, login, page, payment and share calls.
 */
public class GameCommonImpl implements GameCommon {

    /**
     * Selectors passed from the three public web-page calls to startWebView, which uses them to
     * pick the address field.
     */
    private static final int PAGE_CUSTOMER = 0;
    private static final int PAGE_FORUM = 1;
    private static final int PAGE_POLICY = 2;

    /** Orientation the SDK hosts take, set by the loginForGame calls that name one. */
    public static int sScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Held from identification() until notifyIdentificationFinished; a second identification()
     * call replaces the first listener, which is then never told.
     */
    private static EvdavanPlatform.OnIdentificationListener sIdentificationListener;
    private static WeChatShare sWeChatShare;

    public GameCommonImpl() {
    }

    /**
     * Called by the real-name page when the identification is done; tells the game once.
     */
    public static void notifyIdentificationFinished() {
        // The field is cleared before the call, so a listener that starts identification again
        // from its callback keeps its new registration, and a repeated notify does nothing.
        EvdavanPlatform.OnIdentificationListener listener = sIdentificationListener;
        sIdentificationListener = null;
        if (listener != null) {
            listener.identificationFinished();
        }
    }

    @Override
    public Account getCurrentAccount(Context context) {
        return CorePlatform.getInstance().getAccount(context);
    }

    /** 1 when an account is stored and its login is valid, else 0. */
    @Override
    public int getLoginStatus(Context context) {
        // Both must hold: a stored account whose login is no longer valid gives 0.
        return getCurrentAccount(context) != null && CorePlatform.hasValidLogin(context) ? 1 : 0;
    }

    @Override
    public void setLoginListener(EvdavanPlatform.OnLoginListener onLoginListener) {
        CorePlatform.getInstance().setLoginListener(onLoginListener);
    }

    @Override
    public void setOnRegisterSuccessListener(EvdavanPlatform.OnRegisterSuccessListener onRegisterSuccessListener) {
        CorePlatform.getInstance().setRegisterSuccessListener(onRegisterSuccessListener);
    }

    @Override
    public void loginForGame(Context context) {
        // With no saved accounts the phone login page opens; with any saved account the account
        // picker opens.
        ActivityStartAccount.start(context, AccountDao.getInstance(context).getAllAccounts().isEmpty()
                ? PhoneLoginFragment.class : AccountSelectFragment.class);
    }

    @Override
    public void loginForGame(Context context, boolean isLandscape) {
        // The sensor variants let the device turn between the two landscape (or the two portrait)
        // directions.
        sScreenOrientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        loginForGame(context);
    }

    @Override
    public void loginForGame(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
        // The listener is registered before the login page starts, so it is in place when the page
        // reports.
        setLoginListener(onLoginListener);
        loginForGame(context);
    }

    @Override
    public void loginForGame(Context context, EvdavanPlatform.OnLoginListener onLoginListener, boolean isLandscape) {
        setLoginListener(onLoginListener);
        loginForGame(context, isLandscape);
    }

    @Override
    public void logoutAccount(Context context) {
        CorePlatform.getInstance().logoutAndRefresh(context);
    }

    @Override
    public void startAccountHome(Context context) {
        // Same page as startAccountForum, including the fallback to login when no account is
        // stored.
        startAccountForum(context);
    }

    @Override
    public void startAccountForum(Context context) {
        Account account = getCurrentAccount(context);
        if (account == null) {
            loginForGame(context);
            return;
        }
        // The forum page gets the user id of the stored account through the "uid" extra.
        Intent intent = ActivityContainer.createIntent(context, ForumInfoFragment.class);
        intent.putExtra("uid", account.getUserId());
        context.startActivity(intent);
    }

    @Override
    public void startCustomerForum(Context context) {
        openWebPage(context, ResourceUtil.getString(context, "lib_customer_forum_title"), PAGE_FORUM);
    }

    @Override
    public void startCustomer(Context context) {
        openWebPage(context, ResourceUtil.getString(context, "lib_customer_title"), PAGE_CUSTOMER);
    }

    @Override
    public void openPolicyOnWebView(Context context, String title) {
        openWebPage(context, title, PAGE_POLICY);
    }

    /** Opens the page once its address is known: at once when cached, else when fetched. */
    private void openWebPage(final Context context, final String title, final int page) {
        // When the address comes back at once the page opens now; otherwise it opens only if the
        // listener later receives a non-null address, and a null there opens nothing.
        ThirdAddress address = CorePlatform.getInstance().getThirdAddress(context, new CorePlatform.AddressListener() {
            @Override
            public void onAddressReceived(ThirdAddress webInfo) {
                if (webInfo != null) {
                    startWebView(context, title, webInfo, page);
                }
            }
        });
        if (address != null) {
            startWebView(context, title, address, page);
        }
    }

    private static void startWebView(Context context, String title, ThirdAddress address, int page) {
        // Any page other than PAGE_CUSTOMER and PAGE_FORUM, e.g. PAGE_POLICY = 2, gets the privacy
        // address.
        String url = page == PAGE_CUSTOMER ? address.getCustomerUrl()
                : page == PAGE_FORUM ? address.getForumUrl() : address.getPrivacyUrl();
        Intent intent = ActivityContainer.createIntent(context, GameSupportWebviewFragment.class);
        intent.putExtra("extra_webview_title", title);
        intent.putExtra("extra_url_to_load", url);
        context.startActivity(intent);
    }

    /** Needs a logged-in account: without one the login opens and nothing is paid. */
    @Override
    public void payment(Context context, EvdavanOrder order,
            final EvdavanPlatform.OnPayProcessListener onPayProcessListener) {
        // Without an account the pay listener is never called; the game only sees the login page
        // open.
        if (getCurrentAccount(context) == null) {
            loginForGame(context);
            return;
        }
        PayHelper.pay(CorePlatform.getPayHelper(context), order, new PayHelper.PayListener() {
            @Override
            public void onPayFinished(int result) {
                // The listener is optional; when given, it gets PayHelper's result value
                // unchanged.
                if (onPayProcessListener != null) {
                    onPayProcessListener.finishPayProcess(result);
                }
            }
        });
    }

    /** Picker: WeChat friend, WeChat moments or Weibo; closing it reports a cancel. */
    @Override
    public void openPickerToShare(final Context context, String filter_desc, final String target_url,
            final String title, final String desc, String image_url, final EvdavanPlatform.OnShareListener listener) {
        // Registered before the dialog shows, because both the WeChat and cancel branches report
        // through notifyShareCallback.
        CorePlatform.getInstance().setShareListener(listener);
        // Looked up by name in the app's package. The order of the array's items decides what the
        // click index means below.
        int items = context.getResources().getIdentifier("lib_share_picker_items", "array", context.getPackageName());
        new AlertDialog.Builder(context).setTitle(filter_desc).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 2 goes to Weibo. Indexes 0 and 1 are passed straight to shareWebPage as
                // the WeChat target, so the first two items must follow that order.
                if (which == 2) {
                    shareToSinaWeibo(context, desc, target_url, listener);
                } else {
                    // The WeChat outcome is reported at once from shareWebPage's boolean, mapped
                    // to the bind page's share codes.
                    CorePlatform.getInstance().notifyShareCallback(getWeChat(context).shareWebPage(
                            target_url, title, desc, which) ? BindFragment.SHARE_SUCCESS : BindFragment.SHARE_FAILED);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CorePlatform.getInstance().notifyShareCallback(BindFragment.SHARE_CANCEL);
            }
        }).show();
    }

    @Override
    public void shareToSinaWeibo(Context context, String text, String url) {
        // Passes a null listener, which replaces any share listener set before.
        shareToSinaWeibo(context, text, url, null);
    }

    /** Shares when Weibo is bound; else the bind page binds it and shares. Both report through notifyShareCallback. */
    @Override
    public void shareToSinaWeibo(Context context, String text, String url, EvdavanPlatform.OnShareListener listener) {
        CorePlatform.getInstance().setShareListener(listener);
        Bundle shareInfo = new Bundle();
        shareInfo.putString("text", text);
        shareInfo.putString("url", url);
        Account account = getCurrentAccount(context);
        // The token check uses the current account, which may be null; without a token the bind
        // page is opened with the same share info.
        if (BindFragment.getWeiboToken(context, account) != null) {
            BindFragment.shareToWeibo(context, account, shareInfo);
        } else {
            CorePlatform.openShareBindActivity(context, shareInfo);
        }
    }

    @Override
    public void initWeixin(Context context, String appId) {
        // Replaces any sharer, including one built earlier by getWeChat with the manifest's app
        // id.
        sWeChatShare = new WeChatShare(context, appId);
    }

    private static WeChatShare getWeChat(Context context) {
        // Built on first use from the manifest's WeChat app id when initWeixin has not been
        // called, then reused.
        if (sWeChatShare == null) {
            sWeChatShare = new WeChatShare(context, CountryCodeManager.getInstance().getWeixinAppId(context));
        }
        return sWeChatShare;
    }

    @Override
    public void shareToWeixinFriend(Context context, String text, String url, String urlTitle, String urlDesp) {
        getWeChat(context).shareWebPage(url, urlTitle, urlDesp, EvdavanPlatform.WEIXIN_SHARE_TO_FRIEND);
    }

    @Override
    public void shareToWeixinCommunity(Context context, String text, String url, String urlTitle, String urlDesp) {
        getWeChat(context).shareWebPage(url, urlTitle, urlDesp, EvdavanPlatform.WEIXIN_SHARE_TO_COMMUNITY);
    }

    @Override
    public void doTortatixLogin(Context context) {
        ActivityLogin.startFragment(context, PlatformLoginFragment.class, (short) 3, true);
    }

    @Override
    public void doTortatixLogin(Context context, EvdavanPlatform.OnLoginListener listener) {
        setLoginListener(listener);
        doTortatixLogin(context);
    }

    @Override
    public void doEvdavanLogin(Context context) {
        // Routed to loginForGame, so the same phone-login or picker choice applies.
        loginForGame(context);
    }

    @Override
    public void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
        loginForGame(context, onLoginListener);
    }

    /** The stored account when the server still accepts its login, else null. */
    @Override
    public void getValidAccount(Context context, final EvdavanPlatform.OnValidAccountListener listener) {
        final Account account = getCurrentAccount(context);
        if (account == null) {
            // With no stored account the listener is called at once on the calling thread;
            // otherwise it is called from onPostExecute.
            listener.onValidAccount(null);
            return;
        }
        final AccountApi api = new AccountApi(context.getApplicationContext());
        new AsyncTask<Void, Void, ApiResult<Boolean>>() {
            @Override
            protected ApiResult<Boolean> doInBackground(Void... params) {
                return api.verifyAccount(account);
            }

            @Override
            protected void onPostExecute(ApiResult<Boolean> result) {
                // Valid only when the call succeeded with code 0 and the data is exactly TRUE;
                // null data counts as invalid.
                boolean valid = result != null && result.getCode() == 0 && Boolean.TRUE.equals(result.getData());
                listener.onValidAccount(valid ? account : null);
            }
        }.execute();
    }

    /** The invite address when the web addresses are cached, else "" (a fetch is started). */
    @Override
    public String getExternalInviteUrl(Context context) {
        // With a null listener only the cached addresses are used for the value returned here.
        ThirdAddress address = CorePlatform.getInstance().getThirdAddress(context, null);
        // A missing address and a missing invite URL both give "".
        return address == null || address.getInviteUrl() == null ? "" : address.getInviteUrl();
    }

    @Override
    public boolean isHasBindCellphone(Context context) {
        Account account = getCurrentAccount(context);
        return account != null && !StringUtil.isEmpty(account.getPhone());
    }

    @Override
    public boolean isHasBindEmail(Context context) {
        Account account = getCurrentAccount(context);
        return account != null && !StringUtil.isEmpty(account.getEmail());
    }

    @Override
    public boolean isHasIdentification(Context context) {
        Account account = getCurrentAccount(context);
        return account != null && account.isIdentified();
    }

    @Override
    public void identification(Context context, EvdavanPlatform.OnIdentificationListener onIdentificationListener) {
        // Set before the page starts, so notifyIdentificationFinished finds it when the page
        // finishes.
        sIdentificationListener = onIdentificationListener;
        ActivityLogin.start(context, RealNameAuthFragment.class, new Bundle());
    }

    @Override
    public void verifyPhoneState(Context context) {
        Bundle args = new Bundle();
        // The bind page chooses its mode from this short extra; verifying and binding a phone
        // differ only in its value.
        args.putShort("extra_bind_type", BindFragment.BIND_TYPE_VERIFY_PHONE);
        ActivityLogin.start(context, BindFragment.class, args);
    }

    @Override
    public boolean isCurrentAccountTemporary(Context context) {
        Account account = getCurrentAccount(context);
        // A platform value of -1 is what marks an account as temporary here; no stored account
        // gives false.
        return account != null && account.getPlatform() == -1;
    }

    @Override
    public void startBindOrChangeBindPhone(Context context) {
        Bundle args = new Bundle();
        args.putShort("extra_bind_type", BindFragment.BIND_TYPE_PHONE);
        ActivityLogin.start(context, BindFragment.class, args);
    }

    /** Kept in the preferences "evdavan_preference_role_info"; nothing in the SDK reads them yet. */
    @Override
    public void setRoleAndServer(Context context, String roleId, String roleName, int serverId, String serverName) {
        // commit writes synchronously on the calling thread; each call overwrites all four values.
        CountryCodeManager.getInstance().getPreferences(context, "evdavan_preference_role_info").edit()
                .putString("role_id", roleId).putString("role_name", roleName)
                .putInt("server_id", serverId).putString("server_name", serverName).commit();
    }

    @Override
    public void startScanCode(Context context) {
        // Scanning needs a stored account; without one only the login opens.
        if (getCurrentAccount(context) == null) {
            loginForGame(context);
            return;
        }
        ScanCodeActivity.launch(context);
    }
}
