/*
 * Runs the code-verification step of password recovery. The title comes from authCodeTypeIndex. A
 * code is sent to the account by email or SMS, depending on whether the account contains '@', and
 * the code the user enters is checked the same way. On success this fragment is replaced by
 * ResetPasswordFragment, which receives the account, the isFromSetting flag read in onInitData and
 * emailAuthCodeType.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.AuthCodeFragment;
import com.evdavan.sdk.ui.BaseActivity;

public class ForgotVerificationFragment extends AuthCodeFragment {
    private static final String TAG = "ForgotVerification";
    private Boolean fromSetting ;

    @Override
    protected void onInitTitle(boolean showTitle) {
        // Passes true whatever showTitle is, so this screen always shows its title bar.
        super.onInitTitle(true);
        showSolideLine();

        // the title depends on the auth code type
        switch (authCodeTypeIndex) {
            case 1:
                mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_1"));
                break;
            case 2:
                mTitleLayout
                        .setTitle(getResString("PasswordForgotVerificationFragment_2"));
                break;
            case 3:
                mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_3"));
                break;
            default:
                // Values outside 1 to 3 only log, and the title keeps whatever the base class set.
                Log.e(TAG, "onInitTitle: mAuthCodeType not right is " + authCodeTypeIndex);
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        Bundle arguments = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle.
        fromSetting = arguments.getBoolean("isFromSetting", false);
    }

    @Override
    protected final String getAuthType() {
        return "10";
    }

    @Override
    protected void goBack(Bundle result) {
        // The result is ignored and the whole host activity closes, instead of going back one
        // screen.
        finishActivity();
    }

    @Override
    protected final ApiResult verifyCode(String countryId, String account, String authCode) {
        AccountApi api = new AccountApi(mContext);
        // countryId is unused here; only the presence of '@' decides between phone and email
        // verification.
        if(!account.contains("@")){
            return api.verifyPhoneCode(account, authCode);
        }
        return api.verifyEmailCode(account, authCode);
    }

    @Override
    protected final ApiResult<?> requestSmsCode(String countryId, String account) {
        AccountApi api = new AccountApi(mContext);
        if(TextUtils.isEmpty(account)){
            // A null or empty account returns null before any request is built.
            return null;
        }
        // Any '@' selects email and everything else is sent as SMS. Verification branches the
        // same way.
        if(account.contains("@")) {
            return api.sendEmailCode(account);
        }

        return api.sendPhoneCode(countryId, account, 10);
    }

    @Override
    protected final void onVerified(String account) {
        // Only a BaseActivity host drops this fragment before the switch; with other hosts it
        // stays in place.
        if(mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).removeCurrentFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        // fromSetting is a Boolean that is unboxed here, so onInitData must have run first or this
        // throws.
        bundle.putBoolean("isFromSetting", fromSetting);
        bundle.putString("dfgaEmailAuthCodeType", emailAuthCodeType);
        switchFragment(ResetPasswordFragment.class, bundle);
    }
}
