/*
 * Shows a screen that lets a just-logged-in user set a password for their account or skip it. The
 * arguments supply the account name, a fragment type and the login method and type. Confirm checks
 * that the password is 6 to 16 GBK bytes long and then runs SetPasswordTask. That task calls the
 * API only when fragmentType is 0; on success it marks the account as having a password, saves it,
 * logs in again with its token and closes the activity. Skip and a failure that carries a message
 * both complete the login: manual logins get a tip, and auto logins close the activity. The typed
 * password and its focus are kept across configuration changes.
 */
package com.evdavan.sdk.ui.login;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class SetPasswordFragment extends BaseFragment {
    @ViewId(name = "lib_skip", type = "id")
    private TextView skipView;
    @ViewId(name = "lib_account", type = "id")
    private TextView accountTip;
    @ViewId(name = "lib_password_eye_layout", type = "id")
    private LinearLayout passwordEyeLayout;
    @ViewId(name = "lib_password_eye", type = "id")
    ImageView passwordEyeIcon;
    @ViewId(name = "lib_password", type = "id")
    EditText passwordInput;
    @ViewId(name = "lib_confirm", type = "id")
    private Button confirmButton;
    
    private String accountName;

    /**
     * Read from the "extra_fragment_type" argument and 0 if there are no arguments. Only 0 makes
     * confirm send a request and makes onSuccess act.
     */
    int fragmentType;

    /**
     * Set only when fragmentType is 0, and otherwise left null. SetPasswordTask receives it as its
     * progress message.
     */
    private String tipMessage;

    /**
     * Tracks the state of the eye toggle. It starts hidden and flips on each click of
     * passwordEyeLayout.
     */
    boolean passwordVisible = false;
    private String savedPassword;
    private boolean passwordFocused;
    private String loginMethod;
    private String loginType;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Empty input is stored as "", so restoreDataFromLastConfiguration leaves the field
        // untouched.
        if(!TextUtils.isEmpty(passwordInput.getText().toString())){
            savedPassword = passwordInput.getText().toString();
        }else{
            savedPassword = "";
        }
        passwordFocused = passwordInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if(!TextUtils.isEmpty(savedPassword)){
            passwordInput.setText(savedPassword);
        }
        if(passwordFocused){
            passwordInput.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        // Without arguments the fields keep their defaults, so accountName is null and
        // fragmentType is 0.
        if (getArguments() != null) {
            accountName = getArguments().getString("account");
            fragmentType = getArguments().getInt("extra_fragment_type");
            loginMethod = getArguments().getString(ResourceUtil.KEY_LOGIN_METHOD);
            // The login type falls back to DEFAULT_LOGIN_TYPE, but loginMethod has no default and
            // may be null.
            loginType = getArguments().getString(ResourceUtil.KEY_LOGIN_TYPE,ResourceUtil.DEFAULT_LOGIN_TYPE);
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // Always passes true, whatever showTitle is, so the back title is shown.
        super.onInitTitle(true); // 此处让返回标题显示
        mTitleLayout.setTitle(getResString("SetUserInfoFragment_5"));
    }

    @Override
    protected View onInitView(View view) {
        // 设置背景不透明
        if(!((LoginManager.LoginListener)getActivity()).isManualLogin()){
            setBackgroundNotTransparent();
        }
        View contentView = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_reset_password", "layout"), null);
        // The listeners below use the @ViewId fields, so injection into contentView has to come
        // first.
        ViewInjector.inject(this, contentView);

        HashMap<String, String> statisticsCommonParam =  ResourceUtil.getStatisticsParams(mContext);
        statisticsCommonParam.put("source",ResourceUtil.LOGIN_SOURCE);
        StatisticsAgent.getInstance().onEvent(mContext, "openSetPwdView", statisticsCommonParam);
        skipView.setVisibility(View.VISIBLE);

        // The prompt shows the account through StringUtil.formatAccount, placed between two
        // resource strings.
        accountTip.setText(getResString("lib_is_setting_account") + StringUtil.formatAccount(accountName) + getResString("lib_is_setting_password"));
        if (fragmentType == 0) {
            tipMessage = getResString("SetUserInfoFragment_2");
        }
        /**
         * 密码显示切换逻辑
         */
        passwordEyeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch switches the input type, swaps the eye icon and puts the cursor back
                // at the end of the text.
                if (!passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                    passwordEyeIcon.setImageDrawable(getResources().getDrawable(getResDrawableId("lib_password_open")));
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                    passwordEyeIcon.setImageDrawable(getResources().getDrawable(getResDrawableId("lib_password_hide")));
                    passwordInput.setSelection(passwordInput.getText().length());
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                // An invalid password only shows a toast, and no task starts.
                if (isPasswordValid(password)) {
                    // Type 0 sends the current CorePlatform account with the password. Other types
                    // build the task without an account.
                    if (fragmentType == 0) {
                        // 获取账号信息
                        new SetPasswordTask(CorePlatform
                                .getInstance().getAccount(mContext), password).execute();
                    } else {
                        new SetPasswordTask(password).execute();
                    }

                }
            }
        });

        skipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsAgent.getInstance().onEvent(mContext, "clickPwdJumpButton", ResourceUtil.getStatisticsParams(mContext));
                // This local tipMessage shadows the field and is shown when a manual login
                // completes.
                String tipMessage = getResString("SetUserInfoFragment_6");
                HashMap<String,String> statisticsCommonParam = ResourceUtil.getStatisticsParams(mContext);
                statisticsCommonParam.put("type",ResourceUtil.DEFAULT_LOGIN_TYPE);
                statisticsCommonParam.put(ResourceUtil.KEY_LOGIN_METHOD,ResourceUtil.DEFAULT_LOGIN_METHOD);
                // Skipping logs the same loginSuccessSDK event as a completed login.
                StatisticsAgent.getInstance().onEvent(mContext, "loginSuccessSDK", statisticsCommonParam);
                boolean isManualLogin = ((LoginManager.LoginListener)getActivity()).isManualLogin();
                if(isManualLogin){
                    LoginManager.getInstance().completeLoginWithTip(mContext, tipMessage);
                }else{
                    LoginManager.getInstance().completeAutoLogin(mContext);
                    finishActivity();
                }

            }
        });
        return contentView;
    }

    @Override
    protected void onInitViewData() {
        confirmButton.setText(getResString("lib_confirm"));
        passwordInput.setHint(getResString("lib_forget_password_set_password"));
        skipView.setText(getResString("lib_no_need_set_password"));
    }

    /**
     * Length is counted in GBK bytes, not characters, so "abcdef" (6 bytes) passes and "abc12" (5
     * bytes) fails. Three CJK characters are 6 bytes and pass, while nine are 18 bytes and fail.
     * If GBK is unavailable, the exception is printed and the password is accepted.
     */
    final boolean isPasswordValid(String password) {
        if (StringUtil.isEmpty(password)) {
            ToastUtil.show(mContext, getResString("SetUserInfoFragment_3"));
            return false;
        } else {
            try {
                if (password.getBytes("GBK").length < 6 || password.getBytes("GBK").length > 16) {
                    ToastUtil.show(mContext, getResString("SetUserInfoFragment_4"));
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Sends the new password in doInBackground and completes or abandons the login in onSuccess
     * and onFailure.
     */
    final class SetPasswordTask extends BaseHttpAsyncTask {
        private Account pendingAccount;
        private String newPassword;

        public SetPasswordTask(String password) {
            super(SetPasswordFragment.this.mContext, tipMessage);
            this.newPassword = password;
        }

        public SetPasswordTask(Account account, String password) {
            super(SetPasswordFragment.this.mContext, tipMessage);
            this.newPassword = password;
            this.pendingAccount = account;

        }

        @Override
        protected Object doInBackground(Object[] params) {
            AccountApi accountApi = new AccountApi(mContext);
            ApiResult result = null;
            // For any fragmentType other than 0, no request is made and null is returned.
            if (fragmentType == 0) {
                result = accountApi.setPassword(pendingAccount, newPassword);
            }
            return result;
        }

        @Override
        protected final void onSuccess(ApiResult result) {
            if (fragmentType == 0) {
                //是否手动登陆，修改密码成功
                boolean isManualLogin = ((LoginManager.LoginListener) getActivity())
                        .isManualLogin();
                // The account is read again from CorePlatform rather than taken from
                // pendingAccount. Its password flag is set and it is saved before the token login.
                Account account = CorePlatform.getInstance().getAccount(mContext);
                account.setHasPwd(true);
                AccountManager.getInstance().saveAccount(mContext, account);
                // The token login receives the user id as a string plus the stored login method
                // and type. Its callback closes the activity when the login completes.
                LoginManager.getInstance().loginWithToken(mContext, account.getUserId() + "", account.getToken(), new LoginManager.LoginCallback(){
                    @Override
                    public void onComplete() {
                        finishActivity();
                    }
                }, isManualLogin, loginMethod, loginType,false);
            }
        }

        @Override
        protected final void onFailure(ApiResult<?> result) {
            // A failure without a message does nothing. One with a message still completes the
            // login, passing the server message as the tip for manual logins.
            if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                String msg = result.getMessage();

                HashMap<String,String> statisticsCommonParam = ResourceUtil.getStatisticsParams(mContext);
                statisticsCommonParam.put("type",ResourceUtil.DEFAULT_LOGIN_TYPE);
                statisticsCommonParam.put(ResourceUtil.KEY_LOGIN_METHOD,ResourceUtil.DEFAULT_LOGIN_METHOD);
                StatisticsAgent.getInstance().onEvent(mContext, "loginSuccessSDK", statisticsCommonParam);
                boolean isManualLogin = ((LoginManager.LoginListener)getActivity()).isManualLogin();
                if(isManualLogin){
                    LoginManager.getInstance().completeLoginWithTip(mContext, msg);
                }else{
                    LoginManager.getInstance().completeAutoLogin(mContext);
                    finishActivity();
                }
            }
        }

    }



}
