/*
 * onInitRequest calls signIn when the page opens, and the button calls it again. signIn asks the
 * channel SDK to log in; on success, PlatformLoginTask sends the platform user id and token to
 * loginByPlatform on a background thread. A valid account is saved there before the main thread
 * reports success to LoginManager. It then finishes either the initial login or an account switch,
 * as the host's isFromLogin says. SDK failures show a toast, and server failures go to
 * LoginManager.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKInterface;

/**
 * Login with a partner platform's account (argument "platform", default 3): the channel SDK signs
 * the user in, and the account server exchanges that platform user for an SDK account. The
 * sign-in starts when the page opens; the login button starts it again.
 */
public class PlatformLoginFragment extends BaseFragment {

    @ViewId(name = "lib_platform_login_tips", type = "id")
    private TextView tipsView;
    @ViewId(name = "lib_login_button", type = "id")
    private Button loginButton;

    /**
     * The platform code sent to the server; it is set once in onInitData.
     */
    private short platform;

    @Override
    protected void onInitData() {
        setFragmentSize(SMALL_FRAGMENT_DIALOG);
        platform = getArguments() != null ? getArguments().getShort("platform", (short) 3) : 3;
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        // The title is the same resource for every platform value.
        mTitleLayout.setTitle(getResString("lib_pwrd"));
    }

    @Override
    protected View onInitView(View parent) {
        View contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_platform_login"), null);
        ViewInjector.inject(this, contentView);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        return contentView;
    }

    @Override
    protected void onInitViewData() {
        tipsView.setText(getResString("lib_platform_login_tips"));
        loginButton.setText(getResString("lib_login"));
    }

    @Override
    protected void onInitRequest() {
        signIn();
    }

    private void signIn() {
        // Each call starts a new SDK login, so pressing the button while one is running starts
        // another.
        SDKBase.getInstance(mActivity).doLogin(new SDKInterface.LoginCallBack() {
            @Override
            public void succeed(String userId, String token, String userBirth, String userName) {
                // Birth date and name are dropped; only the user id and token reach the server.
                new PlatformLoginTask(mContext, userId, token).execute();
            }

            @Override
            public void failed(String reason) {
                // The SDK's reason is appended directly after the error text.
                ToastUtil.show(mContext, getResString("lib_login_error") + reason);
            }

            @Override
            public void cancelled() {
                ToastUtil.show(mContext, getResString("lib_user_cancel"));
            }
        });
    }

    private final class PlatformLoginTask extends BaseHttpAsyncTask {
        private final String userId;
        private final String token;

        PlatformLoginTask(Context context, String userId, String token) {
            super(context, ResourceUtil.getString(context, "lib_login_tips"));
            this.userId = userId;
            this.token = token;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ApiResult<Account> result = new AccountApi(mContext).loginByPlatform(platform, userId, token);
            Account account = result.getData();
            // Only code 0 with non-null data saves the account. The save runs here on the
            // background thread, so it is done before onSuccess runs.
            if (result.getCode() == 0 && account != null) {
                // Only for a new login is the bind type set, from the account's own platform.
                if (account.isNewLogin()) {
                    CorePlatform.getInstance().setBindType(account.getPlatform());
                }
                AccountManager.getInstance().saveAccount(mContext, account);
            }
            // The result is returned whatever its code.
            return result;
        }

        @Override
        protected void onSuccess(ApiResult result) {
            LoginManager.getInstance().onLoginSuccess(mContext, ResourceUtil.LOGIN_TYPE_THIRD_PARTY);
            // The cast requires the host to implement LoginListener, as ActivityStartAccount and
            // its subclasses do. True means the initial login; false means an account switch.
            if (((LoginManager.LoginListener) getActivity()).isFromLogin()) {
                LoginManager.getInstance().completeLogin(mContext);
            } else {
                LoginManager.getInstance().completeAccountSwitch(mContext);
            }
        }

        @Override
        protected void onFailure(ApiResult result) {
            // The same login type is passed for both type arguments.
            LoginManager.getInstance().handleLoginFailure(mContext, ResourceUtil.LOGIN_TYPE_THIRD_PARTY, ResourceUtil.LOGIN_TYPE_THIRD_PARTY, result);
        }
    }
}
