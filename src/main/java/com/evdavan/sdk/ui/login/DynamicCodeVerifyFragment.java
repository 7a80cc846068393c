/*
 * Verifies a one-time code sent to a phone number or email address, then logs the user in with
 * that code. It overrides the AuthCodeFragment hooks for sending, resending and checking codes.
 * Whether the account contains "@" decides email or phone in each hook. Once the code is verified,
 * onVerified starts VerifyCodeLoginTask. That task logs in by code, looks up binding info, stores
 * the account or token according to the binding result code, and finishes the login in its
 * onSuccess, onRetry and onFailure overrides.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.BindingInfo;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.AuthCodeFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.util.StringUtil;

import java.util.HashMap;

public class DynamicCodeVerifyFragment extends AuthCodeFragment {

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The showTitle argument is ignored, so the title bar is always shown with the
        // code-verification title.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("SmsDynamicCodeVerifyFragment_1"));
        showSolideLine();
    }


    /**
     * When active is true, the voice-code and problem links are enabled and turn red, and the
     * divider turns red. When it is false, both links are disabled and turn grey, and the divider
     * turns grey, so the links and divider always change together.
     */
    @Override
    protected final void setCountDownActive(boolean active) {
        problemView.setEnabled(active);
        voiceAuthCodeView.setEnabled(active);
        if (active) {
            voiceAuthCodeView.setTextColor(ResourceUtil.getColor(mContext, "lib_verify_red"));
            problemView.setTextColor(ResourceUtil.getColor(mContext, "lib_verify_red"));
            solidLineView.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "lib_divider_solid_red_line_background"));
        } else {
            voiceAuthCodeView.setTextColor(ResourceUtil.getColor(mContext, "lib_text_gray"));
            problemView.setTextColor(ResourceUtil.getColor(mContext, "lib_text_gray"));
            solidLineView.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "lib_divider_solid_gray_line_background"));
        }
    }

    /**
     * countryId is not forwarded; only the user name and code reach AccountApi.
     */
    @Override
    protected final ApiResult verifyCode(String countryId, String userName, String verifyCode) {
        AccountApi accountApi = new AccountApi(mContext);
        // Names containing "@" go to email verification, as their code was sent by email.
        // Everything else is checked as a phone code.
        if (!userName.contains("@")) {
            return accountApi.verifyPhoneCode(userName, verifyCode);
        }
        return accountApi.verifyEmailCode(userName, verifyCode);
    }

    @Override
    protected final void onVerified(String account) {
        // The account argument is ignored. The login uses the mCountryId and mAccount fields
        // inherited from the base class.
        new VerifyCodeLoginTask(mCountryId, mAccount).execute(0);
    }

    /**
     * Runs login-by-code followed by a binding-info lookup in doInBackground. It returns the
     * original login result or a new ApiResult whose code is the binding code.
     */
    private final class VerifyCodeLoginTask extends BaseHttpAsyncTask {
        private String countryId;
        private String account;

        public VerifyCodeLoginTask(String countryId, String account) {
            super(DynamicCodeVerifyFragment.this.mContext, DynamicCodeVerifyFragment.this.getResString("SendEmailOrPhoneFragment_10"), true,true);
            this.account = account;
            this.countryId = countryId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            LoginManager.getInstance();
            Context context = mContext;
            AccountApi accountApi = new AccountApi(context);
            ApiResult<Account> loginResult = accountApi.loginByCode(countryId, account);
            // Any nonzero login code skips everything below, and loginResult is returned
            // unchanged.
            if (loginResult.getCode() == 0) {
                Account account = loginResult.getData();
                // Only a new login sets the platform bind type from the account's platform.
                if (account != null && account.isNewLogin()) {
                    CorePlatform.getInstance().setBindType(account.getPlatform());
                }
                ApiResult result = new ApiResult<>();
                ApiResult<BindingInfo> bindingResult = accountApi.getBindingInfo(account);
                // Binding code 0 saves the whole account through AccountManager and returns code 0
                // with the account as data.
                if (bindingResult.getCode() == 0) {
                    AccountManager.getInstance().saveAccount(context, account);
                    result.setCode(bindingResult.getCode());
                    result.setData(account);
                    return result;
                }
                // For code 12004 only the user id, token and binding info are stored, through
                // LoginManager, rather than the full account. The account is still returned as
                // data.
                if (bindingResult.getCode() == 12004) {
                    if (account != null) {
                        LoginManager.saveLoginToken(context, account.getUserId(), account.getToken());
                    }
                    LoginManager.saveBindingInfo(context, bindingResult.getData());
                    result.setCode(bindingResult.getCode());
                    result.setData(account);
                    return result;
                }
                // Code 12001 returns the binding message with no data, so onSuccess finds no
                // Account and does nothing.
                if (bindingResult.getCode() == 12001) {
                    result.setCode(bindingResult.getCode());
                    result.setMessage(bindingResult.getMessage());
                    return result;
                }
                // Any other binding code overwrites the login result's code while keeping its
                // account data, so the caller sees the binding code.
                loginResult.setCode(bindingResult.getCode());
            }
            return loginResult;
        }

        @Override
        protected final void onSuccess(ApiResult result) {
            boolean manualLogin = ((LoginManager.LoginListener) getActivity())
                    .isManualLogin();
            // The data is cast to Account. A result without data, such as the 12001 case, leads to
            // no action.
            Account account = (Account) result.getData();
            if (account != null) {
                // An account that already has a password is sent to ActivityLogin with its user
                // name and the manual-login flag, and this activity is closed.
                if (account.isSetPwd()) {
                    ActivityLogin.start(mContext, account.getUserName(),
                            manualLogin);
                    finishActivity();
                } else{
                    //登录成功，记录数据
                    HashMap<String,String> statisticsCommonParam = ResourceUtil.getStatisticsParams(mContext);
                    statisticsCommonParam.put("type",ResourceUtil.DEFAULT_LOGIN_TYPE);
                    statisticsCommonParam.put(ResourceUtil.KEY_LOGIN_METHOD,ResourceUtil.DEFAULT_LOGIN_METHOD);
                    StatisticsAgent.getInstance().onEvent(mContext, "loginSuccessSDK", statisticsCommonParam);
                    boolean isManualLogin = ((LoginManager.LoginListener)getActivity()).isManualLogin();
                    // A manual login completes through LoginManager and leaves this activity open.
                    // An auto login completes and then finishes the activity.
                    if(isManualLogin){
                        LoginManager.getInstance().completeLogin(mContext);
                    }else{
                        LoginManager.getInstance().completeAutoLogin(mContext);
                        finishActivity();
                    }
                }
            }
        }

        @Override
        protected final void onRetry() {
            super.onRetry();
            boolean isManualLogin = ((LoginManager.LoginListener) getActivity()).isManualLogin();
            // The retry is delegated to LoginManager with the default login source, method and
            // type, and with the current manual-login flag.
            LoginManager.getInstance().retryLogin(mContext,true,isManualLogin,ResourceUtil.LOGIN_SOURCE,false,ResourceUtil.DEFAULT_LOGIN_METHOD,ResourceUtil.DEFAULT_LOGIN_TYPE);
        }

        @Override
        protected final void onFailure(ApiResult<?> result) {
            LoginManager.getInstance().handleLoginFailure(mContext, ResourceUtil.DEFAULT_LOGIN_TYPE, ResourceUtil.DEFAULT_LOGIN_METHOD, result);
        }
    }


    /**
     * An empty user name returns null before any request is sent.
     */
    @Override
    protected final ApiResult<?> requestSmsCode(String countryId, String username) {
        AccountApi accountApi = new AccountApi(mContext);
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        // Names containing "@" get an email code, and the country id is ignored. Phone numbers
        // use SMS type 18 without a country id and 16 with one.
        if (StringUtil.isEmpty(countryId)) {
            if (username.contains("@")) {
                return accountApi.sendEmailCode(username);
            }
            return accountApi.sendSmsCode(countryId, username, 18);
        }
        if (username.contains("@")) {
            return accountApi.sendEmailCode(username);
        }
        return accountApi.sendSmsCode(countryId, username, 16);
    }

    /**
     * countryId is passed through unchanged, even when it is empty.
     */
    @Override
    protected final ApiResult<?> requestResendCode(String countryId, String username) {
        AccountApi accountApi = new AccountApi(mContext);
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        if (username.contains("@")) {
            return accountApi.sendEmailCode(username);
        }
        // Resending an SMS always uses type 17, with or without a country id.
        return accountApi.sendSmsCode(countryId, username, 17);
    }

    @Override
    protected void goBack(Bundle result) {
        // The result bundle is ignored, and going back simply closes the activity.
        finishActivity();
    }

    @Override
    protected final String getAuthType() {
        return "16";
    }
}
