/*
 * Shows a password login screen for an account that is already known. The account and a country id
 * come from the arguments, the account is displayed formatted, and the user types only the
 * password. onInitView wires three listeners: password login runs PasswordLoginTask, the eye
 * toggles password visibility, and the SMS button runs SendSmsCodeTask. On success,
 * SendSmsCodeTask opens the dynamic code verification screen with the same account and country id.
 * Only the password text and its focus are saved and restored across configuration changes.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 本地登陆
 *
 */
public class LocalLoginFragment extends BaseFragment {

    /**
     * Package-private so LocalLoginClickListener and LocalSmsLoginListener can read it. It is set
     * only from the arguments in onInitData.
     */
    String account;
    /**
     * Used only when handing off to the code verification screen in SendSmsCodeTask.onSuccess.
     */
    private String countryId;

    @ViewId(name = "lib_account_tips", type = "id")
    private TextView accountTipsView;
    @ViewId(name = "lib_account", type = "id")
    private TextView accountView;
    @ViewId(name = "lib_password", type = "id")
    EditText passwordField;
    @ViewId(name = "lib_password_hide_layout", type = "id")
    private LinearLayout passwordHideLayout;
    @ViewId(name = "lib_password_eye", type = "id")
    ImageView passwordEyeView;
    /**
     * Read and flipped by LocalPasswordToggleListener. It starts false, so the first tap reveals
     * the password.
     */
    boolean passwordVisible = false;
    @ViewId(name = "lib_login_button", type = "id")
    private Button loginButton;
    @ViewId(name = "lib_sms_login_button", type = "id")
    private Button smsLoginButton;

    /**
     * Holds the typed password only between saveDataBeforeConfigurationChanged and
     * restoreDataFromLastConfiguration.
     */
    private String password;
    private boolean passwordFocused;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        if (!TextUtils.isEmpty(passwordField.getText())) {
            password = passwordField.getText().toString();
        } else {
            password = "";
        }
        passwordFocused = passwordField.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        // The account label is rebuilt from the field set by onInitData, not from saved state.
        if (!TextUtils.isEmpty(account)) {
            accountView.setText(StringUtil.formatAccount(account));
        }
        if (!TextUtils.isEmpty(password)) {
            passwordField.setText(password);
        }
        if (passwordFocused) {
            passwordField.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(BIG_FRAGMENT_DIALOG);
        // Both values stay null when no arguments bundle is given, so the account label is not set
        // in onInitView.
        if (getArguments() != null) {
            account = getArguments().getString("account");
            countryId = getArguments().getString("countryId");
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The showTitle argument is ignored and the title bar is always requested.
        super.onInitTitle(true);
        showSolideLine();
        mTitleLayout.setTitle(getResString("lib_LocalLoginFragment_user_login"));
    }

    @Override
    protected View onInitView(View view) {
        setBackgroundTransparent();
        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_local_login", "layout"), null);
        ViewInjector.inject(this, rootView);
        StatisticsAgent.getInstance().onEvent(mContext, "openPwdLoginView", ResourceUtil.getDefaultStatParams());
        if (!TextUtils.isEmpty(account)) {
            accountView.setText(StringUtil.formatAccount(account));
        }
        loginButton.setOnClickListener(new LocalLoginClickListener(this));
        passwordHideLayout.setOnClickListener(new LocalPasswordToggleListener(this));
        smsLoginButton.setOnClickListener(new LocalSmsLoginListener(this));
        return rootView;
    }

    @Override
    protected void onInitViewData() {
        passwordField.setHint(getResString("lib_password"));
        accountTipsView.setText(getResString("lib_LocalLoginFragment_account"));
        loginButton.setText(getResString("lib_login"));
        smsLoginButton.setText(getResString("lib_sms_login"));
    }



    /**
     * Follows the same flow as the email login task. The login type, however, is chosen from the
     * account's shape and reused in retry and failure handling.
     */
    final class PasswordLoginTask extends BaseHttpAsyncTask {

        private String account;
        private String password;
        private String loginType;

        public PasswordLoginTask(Context context, String account, String password) {
            super(context, LocalLoginFragment.this.getResString("lib_verifying_account_and_password"), true, true);
            this.account = account;
            this.password = password;
            // An account that StringUtil.isPhoneNumber accepts is treated as a phone login; any
            // other account is treated as an account login.
            if (StringUtil.isPhoneNumber(this.account)) {
                loginType = ResourceUtil.LOGIN_TYPE_PHONE;
            } else {
                loginType = ResourceUtil.LOGIN_TYPE_ACCOUNT;
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return LoginManager.getInstance().login(mContext, account, password);
        }

        @Override
        protected final void onRetry() {
            super.onRetry();
            boolean isLoginThenFinish = ((LoginManager.LoginListener) getActivity()).isLoginThenFinish();
            // Retry passes the computed loginType, so an account recognised as a phone number
            // restarts as a phone login.
            LoginManager.getInstance().restartLogin(mContext, true, isLoginThenFinish, ResourceUtil.LOGIN_PAGE, false, ResourceUtil.LOGIN_METHOD_PASSWORD, loginType);
        }

        @Override
        protected final void onSuccess(ApiResult apiResult) {
            // The host's isLoginThenFinish flag decides between finishLogin and completeLogin.
            if (((LoginManager.LoginListener) getActivity()).isLoginThenFinish()) {
                LoginManager.getInstance().finishLogin(mContext);
            } else {
                LoginManager.getInstance().completeLogin(mContext);
            }
        }

        @Override
        protected final void onFailure(ApiResult<?> result) {
            // Failure is reported with the same loginType chosen in the constructor.
            LoginManager.getInstance().handleLoginFailure(mContext, loginType, ResourceUtil.LOGIN_METHOD_PASSWORD, result);
        }
    }

    /**
     * Uses the two-argument BaseHttpAsyncTask constructor: only a context and the localized
     * sending message, without the two boolean flags the login tasks pass.
     */
    final class SendSmsCodeTask extends BaseHttpAsyncTask {

        private String account;

        public SendSmsCodeTask(String account) {
            super(LocalLoginFragment.this.mContext, LocalLoginFragment.this.getResString("lib_sending"));
            this.account = account;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            AccountApi accountApi = new AccountApi(mContext);
            // Requests an SMS code for the account the task was created with, which
            // LocalSmsLoginListener takes from the fragment.
            return accountApi.sendSmsCode(account, 18);
        }

        @Override
        protected final void onSuccess(ApiResult apiResult) {
            // The bundle gives DynamicCodeVerifyFragment the country id, the fragment's account
            // and an auth code type. The fragment is opened inside ActivityAuthCode with the
            // host's finish-after-login flag.
            Bundle arguments = new Bundle();
            arguments.putString("countryId", countryId);
            arguments.putString("account", LocalLoginFragment.this.account);
            arguments.putInt("dfgaAuthCodeType", 16);
            ActivityAuthCode.start(mContext, DynamicCodeVerifyFragment.class, arguments, ((LoginManager.LoginListener) getActivity()).isLoginThenFinish());
        }
    }
}
