/*
 * Page for four account tasks, chosen by extra_bind_type: binding a phone, changing a bound phone,
 * verifying the bound phone, and binding Weibo in order to share. onInitData reads the type and
 * the current account, the title and view set-up adapt to the type, and the confirm button
 * dispatches to bindPhone, verifyPhone or bindWeibo. Server calls run through BindTask, which
 * shows a loading dialog. The Weibo token is stored in a private SharedPreferences file keyed by
 * user id; the static helpers getWeiboToken and shareToWeibo read it back, so other code can share
 * without opening this page.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.CountryCodeManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.ui.login.TipsFragment;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Binds or changes the account's phone (a code goes to the new number, then it is bound), verifies
 * the bound phone, or binds Weibo to share (extra_bind_type 2 with extra_share_info). Phone results
 * go out as the local broadcast EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST.
 */
public class BindFragment extends BaseFragment {

    /**
     * Default type when the arguments carry no extra_bind_type.
     */
    public static final short BIND_TYPE_PHONE = 1;
    /**
     * Verifies the phone already bound to the account. No number is typed; the code goes to the
     * bound phone.
     */
    public static final short BIND_TYPE_VERIFY_PHONE = 3;

    /** OnShareListener results. */
    public static final int SHARE_SUCCESS = 0;
    public static final int SHARE_FAILED = 1;
    public static final int SHARE_CANCEL = 2;

    /**
     * Sent as the SMS type of every code request here, for binding and verifying alike.
     */
    private static final int SMS_TYPE_PHONE = 19;
    /**
     * Private preferences file that maps a user id, as a string, to that account's Weibo token.
     */
    private static final String WEIBO_PREFS = "evdavan_weibo_share";

    @ViewId(name = "lib_bind_tips", type = "id")
    private TextView tipsText;
    @ViewId(name = "lib_bind_phone", type = "id")
    private EditText phoneEdit;
    @ViewId(name = "lib_bind_code", type = "id")
    private EditText codeEdit;
    @ViewId(name = "lib_bind_get_code", type = "id")
    private Button getCodeButton;
    @ViewId(name = "lib_bind_confirm", type = "id")
    private Button confirmButton;

    /**
     * Stays as phone binding when the page has no arguments.
     */
    private short bindType = BIND_TYPE_PHONE;
    private Bundle shareInfo;
    private Account account;

    @Override
    protected void onInitData() {
        setFragmentSize(SMALL_FRAGMENT_DIALOG);
        if (getArguments() != null) {
            // An unknown or missing type falls back to phone binding.
            bindType = getArguments().getShort("extra_bind_type", BIND_TYPE_PHONE);
            shareInfo = getArguments().getBundle("extra_share_info");
        }
        // May be null. Every use below checks it: the phone actions refuse to run, and the Weibo
        // token is not saved.
        account = mCorePlatform.getAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(showTitle);
        // Checked in order: Weibo first, then verify, then "change" when the account already has a
        // phone; otherwise the title is "bind". For example, a phone-binding page for an account
        // with a phone shows the change-phone title.
        String title = "lib_bind_phone_title";
        if (bindType == EvdavanPlatform.BIND_SINA) {
            title = "lib_bind_weibo_title";
        } else if (bindType == BIND_TYPE_VERIFY_PHONE) {
            title = "lib_verify_phone_title";
        } else if (account != null && !TextUtils.isEmpty(account.getPhone())) {
            title = "lib_change_phone_title";
        }
        mTitleLayout.setTitle(getResString(title));
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_bind"), null);
        // Must run before any view field is used, because the @ViewId fields are null until
        // injected.
        ViewInjector.inject(this, view);
        if (bindType == EvdavanPlatform.BIND_SINA) {
            phoneEdit.setVisibility(View.GONE);
            codeEdit.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.GONE);
            tipsText.setText(getResString("lib_bind_weibo_tips"));
            confirmButton.setText(getResString("lib_bind_weibo"));
        } else if (bindType == BIND_TYPE_VERIFY_PHONE) {
            phoneEdit.setVisibility(View.GONE);
            // The bound number fills the tips; an empty string is used when there is no account.
            tipsText.setText(String.format(getResString("lib_verify_phone_tips"),
                    account == null ? "" : account.getPhone()));
        } else {
            tipsText.setText(getResString("lib_bind_phone_tips"));
        }
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In verify mode this is the bound phone, so the code goes to it; otherwise it is
                // the typed number, trimmed.
                final String phone = getPhone();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(mContext, getResString("lib_bind_phone_empty"));
                    return;
                }
                new BindTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        // The number is always sent with the mainland country id.
                        return new AccountApi(mContext).sendSmsCode(StringUtil.MAINLAND_COUNTRY_ID, phone, SMS_TYPE_PHONE);
                    }

                    @Override
                    protected void onSuccess(ApiResult<?> result) {
                        ToastUtil.show(mContext, getResString("lib_bind_code_sent"));
                    }
                }.startTask();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same type chosen in onInitData picks the action, so the button matches the
                // views shown above.
                if (bindType == EvdavanPlatform.BIND_SINA) {
                    bindWeibo();
                } else if (bindType == BIND_TYPE_VERIFY_PHONE) {
                    verifyPhone();
                } else {
                    bindPhone();
                }
            }
        });
        return view;
    }

    private String getPhone() {
        if (bindType == BIND_TYPE_VERIFY_PHONE) {
            // No account means no phone, and the code request then stops at the empty check.
            return account == null ? null : account.getPhone();
        }
        return phoneEdit.getText().toString().trim();
    }

    private void bindPhone() {
        final String phone = getPhone();
        final String code = codeEdit.getText().toString().trim();
        // Binding needs an account, a number and a code; any one missing shows one shared toast
        // and nothing is sent.
        if (account == null || TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, getResString("lib_bind_input_empty"));
            return;
        }
        new BindTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return new AccountApi(mContext).bindPhone(account, StringUtil.MAINLAND_COUNTRY_ID, phone, code);
            }

            @Override
            protected void onSuccess(ApiResult<?> result) {
                // The account is updated locally, saved and made current before the broadcast goes
                // out, so the stored account already has the new phone when it is announced.
                account.setPhone(phone);
                AccountManager.saveAccount(mContext, account);
                AccountManager.getInstance().setCurrentAccount(account);
                sendPhoneBroadcast(mContext,
                        EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_BIND_SUCCESS);
                ToastUtil.show(mContext, getResString("lib_bind_phone_success"));
                // The page closes only after a successful bind; a failure leaves it open to try
                // again.
                finishSelf();
            }
        }.startTask();
    }

    private void verifyPhone() {
        final String code = codeEdit.getText().toString().trim();
        // Verifying needs only the account and the code, because the number is the one already
        // bound.
        if (account == null || TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, getResString("lib_bind_input_empty"));
            return;
        }
        new BindTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return new AccountApi(mContext).verifyBoundPhone(account, code);
            }

            @Override
            protected void onSuccess(ApiResult<?> result) {
                sendPhoneBroadcast(mContext,
                        EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_SUCCESS);
                finishSelf();
            }

            // A rejected code is broadcast as VERIFY_FAIL, and the page stays open so the user can
            // enter another code.
            @Override
            protected void onFailure(ApiResult<?> result) {
                sendPhoneBroadcast(mContext,
                        EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_FAIL);
            }
        }.startTask();
    }

    /** Weibo sign-in; its token binds Weibo to this account for sharing, then the text is shared. */
    private void bindWeibo() {
        // The SDK is set up with the Weibo app key from CountryCodeManager each time the button is
        // pressed, before authorization starts.
        WbSdk.install(mContext, new AuthInfo(mContext, CountryCodeManager.getInstance().getWeiboAppKey(mContext),
                "https://api.weibo.com/oauth2/default.html", "all"));
        new SsoHandler(mActivity).authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                // The token is saved under the user id first, because shareToWeibo reads it back
                // through getWeiboToken.
                saveWeiboToken(mContext, account, token.getToken());
                shareToWeibo(mContext, account, shareInfo);
                finishSelf();
            }

            @Override
            public void cancel() {
                // Cancelled or failed sign-in is reported to the share listener through
                // CorePlatform, so a share request always gets an answer.
                CorePlatform.getInstance().notifyShareCallback(SHARE_CANCEL);
            }

            @Override
            public void onFailure(WbConnectErrorMessage message) {
                ToastUtil.show(mContext, message.getErrorMessage());
                CorePlatform.getInstance().notifyShareCallback(SHARE_FAILED);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving the Weibo page by back counts as a cancelled share.
        if (bindType == EvdavanPlatform.BIND_SINA) {
            CorePlatform.getInstance().notifyShareCallback(SHARE_CANCEL);
        }
        super.onBackPressed();
    }

    /** A login that must bind its phone first (not cancelable): leaving asks whether to drop the account. */
    @Override
    protected void goBack() {
        // Back behaves normally unless the arguments mark a login-time binding that is not
        // cancelable. For example, extra_type_info_bind_phone_when_login true with
        // EXTRA_BIND_PHONE_IS_CANCELABLE false opens the exit-account tips instead.
        Bundle args = getArguments();
        if (args == null || !args.getBoolean("extra_type_info_bind_phone_when_login")
                || args.getBoolean("EXTRA_BIND_PHONE_IS_CANCELABLE")) {
            super.goBack();
            return;
        }
        // TipsFragment asks whether to leave the account, with EXTRA_IS_BEFORE_LOGIN marking that
        // the login has not finished.
        Bundle tips = new Bundle();
        tips.putShort(TipsFragment.KEY_TIPS_TYPE, TipsFragment.TYPE_EXIT_ACCOUNT);
        tips.putString(TipsFragment.KEY_TIPS_CONTENT, getResString("lib_bind_phone_tips_before_login"));
        tips.putBoolean("EXTRA_IS_BEFORE_LOGIN", true);
        switchFragment(TipsFragment.class, tips);
    }

    public static void sendPhoneBroadcast(Context context, int value) {
        Intent intent = new Intent(EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST);
        intent.putExtra(EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY, value);
        // Sent through LocalBroadcastManager, so only receivers in this app hear it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** The Weibo token bound to the account for sharing, or null when Weibo is not bound. */
    public static String getWeiboToken(Context context, Account account) {
        if (account == null) {
            return null;
        }
        // Tokens are per account: a user with no saved entry gets null.
        return prefs(context).getString(String.valueOf(account.getUserId()), null);
    }

    private static void saveWeiboToken(Context context, Account account, String token) {
        if (account != null) {
            // apply writes in the background, but the in-memory preferences already hold the token
            // for the getWeiboToken call that follows.
            prefs(context).edit().putString(String.valueOf(account.getUserId()), token).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(WEIBO_PREFS, Context.MODE_PRIVATE);
    }

    /** Shares the bundle's "text" and "url" with the account's Weibo token; the listener hears the result. */
    public static void shareToWeibo(Context context, Account account, Bundle info) {
        String text = info == null ? null : info.getString("text");
        String url = info == null ? null : info.getString("url");
        if (!TextUtils.isEmpty(url)) {
            // The url is appended after a space. Text "Hello" plus a url gives "Hello " followed
            // by the url; with no text, the url alone is shared; an empty url leaves the text
            // unchanged.
            text = (text == null ? "" : text + " ") + url;
        }
        // The three share outcomes map to SHARE_SUCCESS, SHARE_CANCEL and SHARE_FAILED through
        // CorePlatform.notifyShareCallback.
        new WbShareHandler(context).shareMessage(getWeiboToken(context, account), text, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                CorePlatform.getInstance().notifyShareCallback(SHARE_SUCCESS);
            }

            @Override
            public void onWbShareCancel() {
                CorePlatform.getInstance().notifyShareCallback(SHARE_CANCEL);
            }

            @Override
            public void onWbShareFail() {
                CorePlatform.getInstance().notifyShareCallback(SHARE_FAILED);
            }
        });
    }

    private abstract class BindTask extends BaseHttpAsyncTask {
        /**
         * Every call made on this page shows the same loading message, read from a string resource
         * by name.
         */
        BindTask() {
            super(mContext, ResourceUtil.getString(mContext, "lib_loading_wait_msg"));
        }
    }
}
