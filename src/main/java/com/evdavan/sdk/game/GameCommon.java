/*
 * Defines the calls a game makes for accounts, login, web pages, payment, sharing and binding.
 * Listener arguments are kept by the implementation and called later, so the same listener keeps
 * receiving events until it is replaced. The overloads differ only in whether they also set a
 * listener or fix the screen orientation before doing the same work.
 */
package com.evdavan.sdk.game;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

/**
 * Account, login, page, payment and share calls, routed by EvdavanPlatform to GameCommonImpl.
 */
public interface GameCommon {

    Account getCurrentAccount(Context context);

    int getLoginStatus(Context context);

    void setLoginListener(EvdavanPlatform.OnLoginListener onLoginListener);

    void setOnRegisterSuccessListener(EvdavanPlatform.OnRegisterSuccessListener onRegisterSuccessListener);

    /**
     * The overloads that take a listener replace the one registered earlier, and the one taking
     * isLandscape fixes the orientation for later SDK pages too.
     */
    void loginForGame(Context context);

    void loginForGame(Context context, boolean isLandscape);

    void loginForGame(Context context, EvdavanPlatform.OnLoginListener onLoginListener);

    void loginForGame(Context context, EvdavanPlatform.OnLoginListener onLoginListener, boolean isLandscape);

    void logoutAccount(Context context);

    void startAccountHome(Context context);

    void startAccountForum(Context context);

    void startCustomerForum(Context context);

    void startCustomer(Context context);

    void payment(Context context, EvdavanOrder order, EvdavanPlatform.OnPayProcessListener onPayProcessListener);

    void openPolicyOnWebView(Context context, String title);

    void openPickerToShare(Context context, String filter_desc, String target_url, String title, String desc,
            String image_url, EvdavanPlatform.OnShareListener listener);

    void shareToSinaWeibo(Context context, String text, String url);

    void shareToSinaWeibo(Context context, String text, String url, EvdavanPlatform.OnShareListener listener);

    void initWeixin(Context context, String appId);

    void shareToWeixinFriend(Context context, String text, String url, String urlTitle, String urlDesp);

    void shareToWeixinCommunity(Context context, String text, String url, String urlTitle, String urlDesp);

    void doTortatixLogin(Context context);

    void doTortatixLogin(Context context, EvdavanPlatform.OnLoginListener listener);

    void doEvdavanLogin(Context context);

    void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener);

    /**
     * The listener receives the stored account when the server still accepts it, or null.
     */
    void getValidAccount(Context context, EvdavanPlatform.OnValidAccountListener listener);

    /**
     * Returns "" rather than null when the invite address is not known yet.
     */
    String getExternalInviteUrl(Context context);

    boolean isHasBindCellphone(Context context);

    boolean isHasBindEmail(Context context);

    boolean isHasIdentification(Context context);

    /**
     * The listener is called once, when the real-name page reports completion.
     */
    void identification(Context context, EvdavanPlatform.OnIdentificationListener onIdentificationListener);

    void verifyPhoneState(Context context);

    boolean isCurrentAccountTemporary(Context context);

    void startBindOrChangeBindPhone(Context context);

    void setRoleAndServer(Context context, String roleId, String roleName, int serverId, String serverName);

    void startScanCode(Context context);
}
