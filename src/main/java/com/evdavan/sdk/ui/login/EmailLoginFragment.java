/*
 * Builds the email-account login screen as a large dialog-sized fragment. onInitData reads an
 * optional prefilled account from the arguments, onInitView inflates and injects the layout and
 * wires three click listeners, and onInitViewData sets the localized hints and labels. Field text
 * and focus are copied into plain fields before a configuration change and put back afterwards.
 * The login button's listener runs EmailLoginTask, whose callbacks pass the outcome to
 * LoginManager and either finish or complete the login according to the host activity's
 * isLoginThenFinish flag.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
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
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

/**
 * 邮箱登陆
 *
 */
public class EmailLoginFragment extends BaseFragment {

    /**
     * Fields marked with ViewId are filled by ViewInjector.inject in onInitView, so they are null
     * before that call. emailField and passwordField are package-private so the listener classes
     * can read them.
     */
    @ViewId(name = "lib_email", type = "id")
    EditText emailField;
    @ViewId(name = "lib_password", type = "id")
    EditText passwordField;
    @ViewId(name = "lib_password_hide_layout", type = "id")
    private LinearLayout passwordHideLayout;
    @ViewId(name = "lib_password_eye", type = "id")
    ImageView passwordEyeView;
    /**
     * Shared with EmailPasswordToggleListener, which flips it on each tap. It starts false, so the
     * first tap reveals the text.
     */
    boolean passwordVisible = false;

    @ViewId(name = "lib_login_button", type = "id")
    private Button loginButton;
    @ViewId(name = "lib_forget_password", type = "id")
    private TextView forgetPasswordView;

    /**
     * account holds both the prefilled value from the arguments and the saved email text across a
     * configuration change. The focus flags and password are used only for that save and restore
     * cycle.
     */
    private String account;
    private boolean emailFocused;
    private String password;
    private boolean passwordFocused;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // Empty text is stored as an empty string, which restoreDataFromLastConfiguration treats
        // as nothing to restore.
        if (!TextUtils.isEmpty(emailField.getText())) {
            account = emailField.getText().toString();
        } else {
            account = "";
        }
        emailFocused = emailField.isFocused();
        if (!TextUtils.isEmpty(passwordField.getText())) {
            password = passwordField.getText().toString();
        } else {
            password = "";
        }
        passwordFocused = passwordField.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(account)) {
            emailField.setText(account);
        }
        // Password focus is requested after email focus, so it wins if both flags were saved as
        // true.
        if (emailFocused) {
            emailField.requestFocus();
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
        // When the fragment was created without a bundle, account keeps whatever value it already
        // had.
        if (getArguments() != null) {
            account = getArguments().getString("account");
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The showTitle argument is ignored; the title bar is always requested.
        super.onInitTitle(true);
        showSolideLine();
        mTitleLayout.setTitle(getResString("lib_evdavan_email_account"));
    }

    @Override
    protected View onInitView(View view) {
        setBackgroundTransparent();
        // Inflating with a null parent means the inflater applies no parent layout params to the
        // layout root.
        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_evdavan_email_login", "layout"), null);
        ViewInjector.inject(this, rootView);

        StatisticsAgent.getInstance().onEvent(mContext, "openEvdaVanEmailLoginView", ResourceUtil.getDefaultStatParams());

        loginButton.setOnClickListener(new EmailLoginClickListener(this));
        passwordHideLayout.setOnClickListener(new EmailPasswordToggleListener(this));
        forgetPasswordView.setOnClickListener(new EmailForgetPasswordListener(this));

        // With a prefilled account, the email is filled in and focus moves straight to the
        // password field.
        if (!StringUtil.isEmpty(account)) {
            emailField.setText(account);
            passwordField.requestFocus();
        }

        return rootView;
    }

    @Override
    protected void onInitViewData() {
        emailField.setHint(getResString("lib_evdavan_email_tips"));
        passwordField.setHint(getResString("lib_password"));
        forgetPasswordView.setText(getResString("lib_forget_password"));
        loginButton.setText(getResString("lib_login"));
    }



    /**
     * An inner class, so it can use the owning fragment's getResString and getActivity. The dialog
     * message is the localized account-and-password verification text.
     */
    final class EmailLoginTask extends BaseHttpAsyncTask {

        private String account;
        private String password;

        public EmailLoginTask(Context context, String account, String password) {
            super(context, EmailLoginFragment.this.getResString("lib_verifying_account_and_password"), true, true);
            this.account = account;
            this.password = password;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs in the background. The value LoginManager.login returns becomes the task's
            // result.
            return LoginManager.getInstance().login(mContext, account, password);
        }

        @Override
        protected final void onRetry() {
            super.onRetry();
            boolean isLoginThenFinish = ((LoginManager.LoginListener) getActivity()).isLoginThenFinish();
            // After the base retry handling, the login flow restarts on the login page with the
            // password method and the account login type. The host's finish-after-login choice is
            // kept.
            LoginManager.getInstance().restartLogin(mContext, true, isLoginThenFinish, ResourceUtil.LOGIN_PAGE, false, ResourceUtil.LOGIN_METHOD_PASSWORD, ResourceUtil.LOGIN_TYPE_ACCOUNT);
        }

        @Override
        protected final void onSuccess(ApiResult apiResult) {

            // The success event carries the account type and the password method, which separates
            // it from other login paths in the statistics.
            HashMap<String, String> map = ResourceUtil.getStatParams(mContext);
            map.put("type", String.valueOf(ResourceUtil.LOGIN_TYPE_ACCOUNT));
            map.put(ResourceUtil.KEY_LOGIN_CHANNEL, String.valueOf(ResourceUtil.LOGIN_METHOD_PASSWORD));
            StatisticsAgent.getInstance().onEvent(mContext, "loginSuccessSDK", map);

            // The host activity must implement LoginListener. Its flag picks finishLogin when true
            // and completeLogin when false.
            if (((LoginManager.LoginListener) getActivity()).isLoginThenFinish()) {
                LoginManager.getInstance().finishLogin(mContext);
            } else {
                LoginManager.getInstance().completeLogin(mContext);
            }
        }

        @Override
        protected final void onFailure(ApiResult<?> result) {
            // Failure handling is delegated with the same type and method pair used in the success
            // event.
            LoginManager.getInstance().handleLoginFailure(mContext, ResourceUtil.LOGIN_TYPE_ACCOUNT, ResourceUtil.LOGIN_METHOD_PASSWORD, result);
        }
    }
}
