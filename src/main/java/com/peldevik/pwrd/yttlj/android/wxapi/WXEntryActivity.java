/*
 * Closes the WeChat login loop. Each incoming intent is handed to WeChatShare, which calls back
 * onReq or onResp on this activity. Only a successful SendAuth answer goes on, to WeixinLoginTask,
 * which trades the code for an account, stores it and then ends either the login or the account
 * switch. Every path finishes the activity, so no screen is left behind.
 */
package com.peldevik.pwrd.yttlj.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.CountryCodeManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.ui.login.WeChatShare;
import com.evdavan.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's answers come here (WeChat starts <package>.wxapi.WXEntryActivity). The answer to the
 * login's SendAuth request carries a code, which the account server exchanges for the account;
 * its state is "normal" for the game's initial login and "unormal" for an account switch.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private WeChatShare mWeChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat app id comes from CountryCodeManager for this context.
        mWeChat = new WeChatShare(this, CountryCodeManager.getInstance().getWeixinAppId(this));
        // An intent the WeChat handler does not take leaves nothing to wait for, so the activity
        // closes.
        if (!mWeChat.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one that started the
        // activity.
        setIntent(intent);
        if (!mWeChat.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that start in WeChat are not handled.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other answer type, such as a share result, just closes the activity.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            finish();
            return;
        }
        SendAuth.Resp auth = (SendAuth.Resp) resp;
        if (auth.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only the exact state "normal" marks the initial login; any other state, null
            // included, is handled as an account switch.
            new WeixinLoginTask(auth.code, "normal".equals(auth.state)).execute();
        } else {
            // Any error code other than ERR_OK, not only a cancel, shows the user-cancel message.
            ToastUtil.show(this, ResourceUtil.getString(this, "lib_user_cancel"));
            finish();
        }
    }

    private final class WeixinLoginTask extends BaseHttpAsyncTask {
        /**
         * code is the one-time code from SendAuth.Resp; fromLogin picks which completion
         * LoginManager runs.
         */
        private final String code;
        private final boolean fromLogin;

        WeixinLoginTask(String code, boolean fromLogin) {
            // The lib_login_tips string goes to BaseHttpAsyncTask together with this activity.
            super(WXEntryActivity.this, ResourceUtil.getString(WXEntryActivity.this, "lib_login_tips"));
            this.code = code;
            this.fromLogin = fromLogin;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ApiResult<Account> result = new AccountApi(WXEntryActivity.this).loginByWeixin(code);
            Account account = result.getData();
            // The account is saved only when the code is 0 and data is present; otherwise the
            // result is returned untouched.
            if (result.getCode() == 0 && account != null) {
                if (account.isNewLogin()) {
                    // For a new login only, the platform is recorded as the bind type before the
                    // account is saved.
                    CorePlatform.getInstance().setBindType(account.getPlatform());
                }
                AccountManager.getInstance().saveAccount(WXEntryActivity.this, account);
            }
            return result;
        }

        @Override
        protected void onSuccess(ApiResult result) {
            // The third-party login type is reported first, and then the matching completion runs.
            LoginManager.getInstance().onLoginSuccess(WXEntryActivity.this, ResourceUtil.LOGIN_TYPE_THIRD_PARTY);
            if (fromLogin) {
                LoginManager.getInstance().completeLogin(WXEntryActivity.this);
            } else {
                LoginManager.getInstance().completeAccountSwitch(WXEntryActivity.this);
            }
            finish();
        }

        @Override
        protected void onFailure(ApiResult result) {
            // The whole result goes to LoginManager, which handles the failure for the third-party
            // type.
            LoginManager.getInstance().handleLoginFailure(WXEntryActivity.this, ResourceUtil.LOGIN_TYPE_THIRD_PARTY, ResourceUtil.LOGIN_TYPE_THIRD_PARTY, result);
            finish();
        }

        @Override
        protected void onInvalidToken() {
            // Closes without a message of its own.
            finish();
        }

        @Override
        protected void onAccountError() {
            // The base handling runs before the activity closes.
            super.onAccountError();
            finish();
        }
    }
}
