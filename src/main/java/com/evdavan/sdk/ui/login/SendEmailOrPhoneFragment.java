/*
 * Takes an email account for password recovery and, on confirm, checks it and requests a code in a
 * background task, then opens ForgotVerificationFragment. Arguments read in onInitData set
 * fragmentType and forgetPasswordType, which onInitView and onInitTitle use to pick hints and
 * titles. Only fragmentType 1 lets the confirm button send a request. The typed text and focus
 * survive a configuration change through the save and restore pair. goBack shows TipsFragment
 * instead of leaving when phone binding during login is not cancelable.
 */
package com.evdavan.sdk.ui.login;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 忘记密码：输入帐号后，发验证码的网络请求．
 */
public class SendEmailOrPhoneFragment extends BaseFragment {

    @ViewId(name = "lib_select_country_layout", type = "id")
    private LinearLayout countryLayout;
    @ViewId(name = "lib_select_country_text", type = "id")
    private TextView countryText;
    @ViewId(name = "lib_account", type = "id")
    EditText accountInput;
    @ViewId(name = "lib_confirm", type = "id")
    private Button confirmButton;
    /**
     * Stays 0 when there are no arguments. Only 1 enables the confirm request and the custom hints
     * and titles.
     */
    int fragmentType;
    /**
     * Defaults to 1 when the argument is missing. Values other than 1 and 2 keep the default hint
     * and title.
     */
    private int forgetPasswordType;
    private String savedAccount;
    private boolean inputFocused;
    private boolean bindPhoneWhenLogin;
    private boolean bindPhoneCancelable;
    private boolean bindPhoneCanceledLogined;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Empty input is saved as an empty string, which the restore step skips, so nothing empty
        // is written back.
        if (!TextUtils.isEmpty(accountInput.getText().toString())) {
            savedAccount = accountInput.getText().toString();
        } else {
            savedAccount = "";
        }
        inputFocused = accountInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
        }
        if (inputFocused) {
            accountInput.requestFocus();
        }
    }

    @Override
    protected View onInitView(View parent) {
        setBackgroundTransparent();
        View rootView = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_send_email_or_phone",
						"layout"), null);
        ViewInjector.inject(this, rootView);
        // This branch runs only when fragmentType is 1, so the country selector stays visible for
        // any other type.
        if (fragmentType == 1) {// 忘记密码入口
            countryLayout.setVisibility(View.GONE);
            confirmButton.setText("下一步");
            switch (forgetPasswordType) {
                case 1:// 忘记密码帐号是老虎邮箱
                    StatisticsAgent.getInstance();
                    StatisticsAgent.onEvent(mContext, "openEvdaVanEmailFindPwdView", ResourceUtil.getCommonParams());
                    accountInput.setHint(getResString("SendEmailOrPhoneFragment4_3"));
                    break;
                case 2:
                    accountInput.setHint(getResString("SendEmailOrPhoneFragment4_4"));
                    break;
            }
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final String account = accountInput.getText().toString().trim();
                // The conditions short-circuit: with no network, or a type other than 1,
                // validation never runs, so no toast is shown and nothing is sent.
                if (NetworkUtil2.getInstance(mContext).isNetworkAvailable() && fragmentType == 1
                        && isAccountInputValid(account)) {
                    StatisticsAgent.getInstance();
                    StatisticsAgent.onEvent(mContext, "clickEvdaVanEmailNextButton", ResourceUtil.getCommonParams());
                    // The argument passed to execute is not read by doInBackground.
                    new SendAuthCodeTask(account).execute(0);
                }
            }
        });
        return rootView;
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            fragmentType = getArguments().getInt("extra_fragment_type");
            forgetPasswordType = getArguments().getInt("forget_password_type", 1);
            bindPhoneWhenLogin = getArguments().getBoolean("extra_type_info_bind_phone_when_login", false);
            bindPhoneCancelable = getArguments().getBoolean("EXTRA_BIND_PHONE_IS_CANCELABLE", false);
            bindPhoneCanceledLogined = getArguments().getBoolean("EXTRA_BIND_PHONE_IS_LOGINED_WHEN_BE_CANCELED", false);
        }
        setFragmentSize(BIG_FRAGMENT_DIALOG);
    }

    @Override
    protected void onInitViewData() {
        accountInput.setHint(getResString("lib_evdavan_email_tips"));
        countryText.setText(getResString("lib_default_area_code"));
        confirmButton.setText(getResString("lib_confirm"));
    }

    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        showSolideLine();
        if (fragmentType == 1) {
            switch (forgetPasswordType) {
                case 1:// 忘记密码帐号是老虎邮箱
                    mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment4_1"));
                    break;
                case 2:
                    mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment4_2"));
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void goBack() {
        // Back is allowed unless the phone must be bound during login and binding cannot be
        // cancelled. In that case an exit-account TipsFragment is shown instead.
        if (!bindPhoneWhenLogin) {
            super.goBack();
        } else {
            if (bindPhoneCancelable) {
                super.goBack();
            } else {
                Bundle bundle = new Bundle();
                bundle.putShort(TipsFragment.KEY_TIPS_TYPE, TipsFragment.TYPE_EXIT_ACCOUNT);
                bundle.putString(TipsFragment.KEY_TIPS_CONTENT,
                        getResString("lib_bind_phone_tips_before_login"));
                switchFragment(TipsFragment.class, bundle);
            }
        }
    }

    /**
     * An empty string shows the _7 message, and text that fails the email check, such as "abc",
     * shows the _8 message. Only text that passes both checks returns true.
     */
    private boolean isAccountInputValid(String account) {
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(mContext, getResString("SendEmailOrPhoneFragment_7"));
            return false;
        }
        if (!StringUtil.isValidEmail(account)) {
            ToastUtil.show(mContext, getResString("SendEmailOrPhoneFragment_8"));
            return false;
        }
        return true;
    }

    /**
     * 发送验证码的网络异步请求
     */
    final class SendAuthCodeTask extends BaseHttpAsyncTask {

        private String account;
        /**
         * The constructor always sets this to 0, so doInBackground takes the find-password branch.
         */
        private int codeType;

        public SendAuthCodeTask(String account) {
            super(mContext, getResString("SendEmailOrPhoneFragment_10"));
            this.account = account;
            this.codeType = 0;
        }

        @Override
        protected final void onSuccess(ApiResult result) {
            // Passes the country id, the account and a find-password code type so
            // ForgotVerificationFragment can verify the code.
            Bundle bundle = new Bundle();
            bundle.putString("countryId", mCountryId);
            bundle.putString("account", account);
            bundle.putString("dfgaEmailAuthCodeType", "findpwd");
            bundle.putInt("auth_code_type", 1);
            ActivityAuthCode.start(mContext, ForgotVerificationFragment.class, bundle, true);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            AccountApi accountApi = new AccountApi(mContext);
            // The account is checked first. On 10008 the result is replaced by the send-code
            // call's result. On 0 the code is rewritten to 1 with a message. Any other code is
            // returned unchanged.
            ApiResult result = accountApi.checkAccount(account);
            if (result.getCode() == 10008) {
                switch (codeType) {
                    case 0:
                        result = accountApi.sendFindPasswordCode(account);
                        break;
                    case 1:
                        result = accountApi.sendEmailCode(account, 10);
                        break;
                }
            } else if (result.getCode() == 0) {
                result.setCode(1);
                switch (codeType) {
                    case 0:
                        result.setMessage(getResString("SendEmailOrPhoneFragment_11"));
                        break;
                    case 1:
                        result.setMessage(getResString("SendEmailOrPhoneFragment_12"));
                        break;
                }
            }
            return result;
        }
    }
}
