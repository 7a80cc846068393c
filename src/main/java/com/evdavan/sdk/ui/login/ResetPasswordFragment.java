/*
 * Lets the user set a new password for the account passed in the arguments, then signs in with the
 * account the server returns. The confirm listener validates input with checkPassword, stores it
 * in newPassword and runs ResetPasswordTask. That task picks the email or non-email reset call,
 * fetches binding info for the returned account and saves credentials according to the binding
 * code. When the screen was opened from settings, the activity just finishes on success. Otherwise
 * the login channel is saved and the login is finished or completed according to the host
 * activity's flag.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.BindingInfo;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class ResetPasswordFragment extends BaseFragment {

	/**
	 * Written by ResetPasswordConfirmListener just before ResetPasswordTask starts, and read in
	 * the task's doInBackground.
	 */
	String newPassword; // 密码
	@ViewId(name = "lib_password_eye_layout", type = "id")
	private LinearLayout passwordEyeLayout;
	@ViewId(name = "lib_password_eye", type = "id")
	ImageView passwordEyeView;
	boolean passwordVisible = false;
	@ViewId(name = "lib_account", type = "id")
	private TextView accountView;
	@ViewId(name = "lib_password", type = "id")
	EditText passwordField;
	@ViewId(name = "lib_confirm", type = "id")
	private Button confirmButton;

	private String account;
	/**
	 * Compared with "findpwd" only to choose which statistics events are sent; it does not change
	 * the reset request.
	 */
	String dfgaType;
	private boolean fromSetting;			// 修改密码是否是从设置跳转来的
	
	/**
	 * Keeps the typed text only across a configuration change.
	 */
	private String password;
	private boolean passwordFocused;

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		// Blank text is stored as an empty string, so the restore step skips it.
		if (!TextUtils.isEmpty(passwordField.getText().toString())) {
			password = passwordField.getText().toString();
		} else {
			password = "";
		}
		passwordFocused = passwordField.isFocused();
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		if (!TextUtils.isEmpty(password)) {
			passwordField.setText(password);
		}
		if (passwordFocused) {
			passwordField.requestFocus();
		}
	}

	@Override
	protected void onInitData() {
		// Without arguments, account, dfgaType and fromSetting keep their defaults of null, null
		// and false.
		if (getArguments() != null) {
			account = getArguments().getString("account");
			dfgaType = getArguments().getString("dfgaEmailAuthCodeType");
			fromSetting = getArguments().getBoolean("isFromSetting");
		}
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("PasswordForgotResetPasswordFragment_1"));
	}

	@Override
	protected View onInitView(View view) {
		View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_reset_password", "layout"), null);
		ViewInjector.inject(this, contentView);

		if("findpwd".equals(dfgaType))
		{
			StatisticsAgent.getInstance().onEvent(mContext, "openEvdaVanEmailNewPwdView", ResourceUtil.getDefaultStatParams());
		} else
		{
			HashMap<String, String> map = ResourceUtil.getStatParams(mContext);
			map.put("source", ResourceUtil.SOURCE_SET_PASSWORD);
			StatisticsAgent.getInstance().onEvent(mContext, "openSetPwdView", map);
		}

		// The account line is built from two localized pieces placed around the formatted account.
		accountView.setText(getResString("lib_is_setting_account") + StringUtil.formatAccount(account) + getResString("lib_is_setting_password"));

		passwordEyeLayout.setOnClickListener(new ResetPasswordToggleListener(this));
		confirmButton.setOnClickListener(new ResetPasswordConfirmListener(this));
		return contentView;
	}

	/**
	 * Static but takes the fragment, so the listener can call it and the toasts use that
	 * fragment's context and strings. An empty string shows the _2 message and returns false.
	 * "abc12" has 5 characters, shows the _3 message and returns false. "abc123" has 6 and returns
	 * true. Any 17-character input fails like the 5-character one.
	 */
	static boolean checkPassword(ResetPasswordFragment fragment, String password) {
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(fragment.mContext, fragment.getResString("PasswordForgotResetPasswordFragment_2"));
			return false;
		}
		// 密码长度须为 6 到 16 位
		if (password.length() >= 6 && password.length() <= 16) {
			return true;
		}
		ToastUtil.show(fragment.mContext, fragment.getResString("PasswordForgotResetPasswordFragment_3"));
		return false;
	}

	final class ResetPasswordTask extends BaseHttpAsyncTask {

		public ResetPasswordTask() {
			super(ResetPasswordFragment.this.mContext, ResetPasswordFragment.this.getResString("PasswordForgotResetPasswordFragment_5"), true, true);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			AccountApi accountApi = new AccountApi(mContext);
			ApiResult<Account> apiResult;
			// Accounts that StringUtil.isEmail accepts use the email reset call; every other
			// account uses the plain reset call.
			if (StringUtil.isEmail(account)) {
				apiResult = accountApi.resetEmailPassword(account, newPassword);
			} else {
				apiResult = accountApi.resetPassword(account, newPassword);
			}
			// Binding info is fetched only when the reset returned code 0 and an account.
			// Otherwise the reset result is returned unchanged.
			if (apiResult.getCode() == 0 && apiResult.getData() != null) {
				if ("findpwd".equals(dfgaType)) {
					StatisticsAgent.getInstance().onEvent(mContext, "setNewEvdaVanNewPwdSuccess", ResourceUtil.getDefaultStatParams());
				}
				Account account = apiResult.getData();
				ApiResult<BindingInfo> binding = accountApi.getBindingInfo(account);
				// Code 0 saves the full account through AccountManager. Code 12004 instead saves
				// only the user id and token and passes the binding data to LoginManager. Any
				// other code saves nothing.
				if (binding.getCode() == 0) {
					AccountManager.getInstance().saveAccount(mContext, account);
				} else if (binding.getCode() == 12004) {
					LoginManager.getInstance().saveUserToken(mContext, account.getUserId(), account.getToken());
					LoginManager.getInstance().handleBindingInfo(mContext, binding.getData());
				}
				// Overwriting the code with the binding call's code makes the task's result cover
				// both calls: a successful reset whose binding lookup fails is reported with the
				// binding code.
				apiResult.setCode(binding.getCode());
			}
			return apiResult;
		}

		@Override
		protected final void onSuccess(ApiResult apiResult) {

			// From settings the activity closes without touching login state.
			if (fromSetting) {
				finishActivity();
			} else {
				LoginManager.getInstance().saveLoginChannel(mContext, ResourceUtil.LOGIN_METHOD_PASSWORD);
				LoginManager.LoginListener loginListener = (LoginManager.LoginListener) getActivity();
				if (loginListener.isLoginThenFinish()) {
					LoginManager.getInstance().finishLogin(mContext);
				} else {
					LoginManager.getInstance().completeLogin(mContext);
				}
			}
		}

		@Override
		protected final void onRetry() {
			// The login flow restarts with the account type and password method only outside the
			// settings path. The activity is finished in both cases.
			LoginManager.LoginListener loginListener = (LoginManager.LoginListener) getActivity();
			boolean isLoginThenFinish = loginListener.isLoginThenFinish();
			if (!fromSetting) {
				LoginManager.getInstance().restartLogin(mContext, true, isLoginThenFinish, ResourceUtil.LOGIN_PAGE, false, ResourceUtil.LOGIN_METHOD_PASSWORD, ResourceUtil.LOGIN_TYPE_ACCOUNT);
			}
			finishActivity();
		}
	}
}
