/*
 * Shows the confirmation step for a scanned login code and sends the confirmation. onInitData
 * takes the game name and code from the arguments ScanCodeFragment set. onInitView fills the
 * views, wires the switch-account and confirm clicks and starts an expiry timer, and onResume
 * refreshes the account name and platform icon or restarts login if the account is gone. Tapping
 * the layout runs ConfirmLoginTask, which calls AccountApi.confirmQrLogin: success sends a local
 * broadcast and finishes the activity, and failure shows a dialog whose button goes back. onPause
 * stops the timer.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.AppManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.ui.login.AccountSelectFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.PeriodicTask;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.evdavan.sdk.common.ResourceUtil;

public class ScanConfirmFragment extends BaseFragment {

	@ViewId(name = "lib_login_type", type = "id")
	private ImageView platformIcon;

	@ViewId(name = "lib_login_username", type = "id")
	private TextView usernameView;

	@ViewId(name = "lib_login_game_name", type = "id")
	private TextView gameNameView;

	@ViewId(name = "lib_change_account", type = "id")
	private TextView changeAccountView;

	@ViewId(name = "lib_login_layout", type = "id")
	private LinearLayout layoutView;

	/**
	 * Empty defaults, so the views show blank text when no arguments come in.
	 */
	private String gameName = "";
	String qrValue = "";
	private PeriodicTask task;

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
		setFragmentSize(FULL_FRAGMENT_DIALOG);
		if (getArguments() != null) {
			// Keys match the bundle ScanCodeFragment builds; a missing key gives "".
			gameName = getArguments().getString("scan_code_gamename", "");
			qrValue = getArguments().getString("scan_code_qrvalue", "");
		}
	}

	@Override
	protected View onInitView(View parent) {
		View rootView = mActivity.getLayoutInflater().inflate(
				getResId("lib_fragment_pc_login_confirm", "layout"), null);
		ViewInjector.inject(this, rootView);

		// The game name is put into the lib_game_name format string, and the result is parsed as
		// HTML before it is shown.
		gameNameView.setText(Html.fromHtml(String.format(
				getResString("lib_game_name"), gameName)));

		// Sets the nick at view creation; onResume sets it again each time the fragment comes
		// back.
		usernameView.setText(mCorePlatform.getAccount(mContext).getNick());
		changeAccountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the account chooser in a new task and finishes this activity, so the
				// scanned code is not confirmed from here for the old account.
				Intent loginIntent = new Intent(mContext, ActivityLogin.class);
				loginIntent.putExtra("fragmentClazz", AccountSelectFragment.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(loginIntent);
				finishActivity();
			}
		});
		layoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The account is read at tap time, and each tap starts a new task.
				new ConfirmLoginTask(mCorePlatform.getAccount(mContext),
						qrValue).startTask();
			}
		});

		task = new PeriodicTask() {
			@Override
			public void onTimeUp() {
				if (getActivity() != null) {
					String message = ResourceUtil.getString(mContext,
							"lib_refresh_and_rescan");
					String confirm = ResourceUtil.getString(mContext,
							"zxing_button_ok");
					TipsDialogFragment dialog = TipsDialogFragment
							.newInstanceNoTitle(mContext, message, confirm);
					dialog.setClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
					dialog.setCancelable(false);
					dialog.show(getActivity().getSupportFragmentManager(),
							"tipsDialog");
				}
			}
		};
		// Started only here; onPause stops it.
		task.start();

		return rootView;
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		// Passes true whatever showTitle is.
		super.onInitTitle(true);
		// 标题
		mTitleLayout.setTitle(getResString("PCLoginConfirmFragment"));
		// 240 dp, as on the scan screen.
		mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext, 60 * 4));

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCorePlatform.getAccount(mContext) != null) {
			usernameView.setText(mCorePlatform.getAccount(mContext).getNick());
			// The platform value picks the icon. For 0, an empty phone picks the email variant,
			// and a value with no case leaves the icon as it was.
			switch (mCorePlatform.getAccount(mContext).getPlatform()) {
			case 0:
				if (StringUtil.isEmpty(mCorePlatform.getAccount(mContext)
						.getPhone())) {
					platformIcon.setImageResource(getResId(
							"lib_platform_tip_evdavan_email", "drawable"));
				} else {
					platformIcon.setImageResource(getResId(
							"lib_platform_tip_evdavan", "drawable"));
				}
				break;
			case 2:
				platformIcon.setImageResource(getResId(
						"lib_platform_tip_sina", "drawable"));
				break;
			case 13:
				platformIcon.setImageResource(getResId(
						"lib_platform_tip_weixin", "drawable"));
				break;
			case 1:
				platformIcon.setImageResource(getResId("lib_platform_tip_qq",
						"drawable"));
				break;
			case 3:
				platformIcon.setImageResource(getResId(
						"lib_platform_tip_pwrd", "drawable"));
				break;
			case -1:
				platformIcon.setImageResource(getResId("lib_nick_icon_temp",
						"drawable"));
				break;
			}
		} else {
			// If the account is gone, this finishes all activities, clears the login info and
			// opens the login.
			ToastUtil.show(mContext,
					ResourceUtil.getString(mContext, "lib_current_account_been_deleted"));
			AppManager.getInstance().closeAll();
			LoginManager.clearLoginInfo();
			LoginManager.setLoginState(mContext, true);
			EvdavanPlatform.getInstance().loginForGame(mContext);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		task.stop();
	}

	final class ConfirmLoginTask extends BaseHttpAsyncTask {

		private Account account;
		private String qrValue;

		/**
		 * Account and code are captured when the task is built, so a later account change does not
		 * affect a task already running.
		 */
		private ConfirmLoginTask(Account account, String qrValue) {
			super(mContext, ResourceUtil.getString(mContext,
					"lib_loading_wait_msg"));
			this.account = account;
			this.qrValue = qrValue;

		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Runs off the main thread and returns the API result that the callbacks below
			// receive.
			return new AccountApi(mContext).confirmQrLogin(account, qrValue);
		}

		@Override
		protected void onSuccess(ApiResult<?> result) {
			LogUtil2.d(LOG_TAG, "PCLoginTask: onSuccess");
			Intent successIntent = new Intent();
			// Sent through LocalBroadcastManager, so only receivers registered in this app for
			// this action get it; the activity is finished right after.
			successIntent.setAction(EvdavanPlatform.ACTION_PC_LOIGN_SUCCESS_BROADCAST);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(
					successIntent);
			finishActivity();
		}

		@Override
		protected void onFailure(ApiResult<?> result) {
			LogUtil2.d(LOG_TAG, "PCLoginTask: onFail, result: " + result.getCode());
			// 102 shows the expired-code message; any other code shows the server's own text from
			// result.getMessage().
			if (result.getCode() == 102) {
				String message = ResourceUtil.getString(mContext,
						"lib_qrexpired_try_again");
				String confirm = ResourceUtil.getString(mContext,
						"zxing_button_ok");
				TipsDialogFragment dialog = TipsDialogFragment.newInstanceNoTitle(
						mContext, message, confirm);
				dialog.setClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				// Not cancelable, so the button, which calls onBackPressed and then dismisses, is
				// the only way to close it.
				dialog.setCancelable(false);
				dialog.show(getActivity().getSupportFragmentManager(),
						"tipsDialog");
			} else {
				String confirm = ResourceUtil.getString(mContext,
						"zxing_button_ok");
				TipsDialogFragment dialog = TipsDialogFragment.newInstanceNoTitle(
						mContext, result.getMessage(), confirm);
				dialog.setClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				dialog.setCancelable(false);
				dialog.show(getActivity().getSupportFragmentManager(),
						"tipsDialog");
			}
		}

		/**
		 * Left empty; failures are handled in onFailure.
		 */
		@Override
		protected void onErrorMessage(ApiResult<?> result) {
		}
	}

}
