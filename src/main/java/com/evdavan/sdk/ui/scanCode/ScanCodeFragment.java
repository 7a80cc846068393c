/*
 * Runs a full-screen continuous barcode scanner and turns a scanned login code into a confirmation
 * screen. Each decode goes to barcodeCallback, which pauses the camera and either starts
 * QrCheckTask for codes with the check address or shows a rescan dialog. QrCheckTask checks the
 * text with AccountApi off the main thread, then switches to ScanConfirmFragment, toasts and
 * resumes scanning, or shows a dialog for the failure code. The camera and beep follow the
 * lifecycle, resumed in onResume and paused and closed in onPause. Every dialog here is
 * non-cancelable, and its button leaves via onBackPressed.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.QrInfo;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.evdavan.sdk.common.ResourceUtil;

import java.util.List;

/**
 * 扫码fragment
 */
public class ScanCodeFragment extends BaseFragment {

	/**
	 * Filled by ViewInjector from the barcode_scanner id in onInitView.
	 */
	@ViewId(name = "barcode_scanner", type = "id")
	DecoratedBarcodeView barcodeView;

	private BeepManager beepManager;

	/**
	 * Each result beeps and pauses the scanner before any check, so one code is handled at a time.
	 * onResume, or a valid code that is not for login, resumes the preview.
	 */
	private BarcodeCallback barcodeCallback = new BarcodeCallback() {
		@Override
		public void barcodeResult(BarcodeResult result) {
			beepManager.playBeepSoundAndVibrate();
			barcodeView.pause();
			// Only text containing the fixed check address is sent to the server. Anything else
			// gets a rescan dialog whose button goes back, so the camera stays paused.
			if (result.getText().contains("https://user.sdk-host.example/qr/qrCheck")) {
				new QrCheckTask(mContext, result.getText()).startTask();
			} else {
				String title = ResourceUtil.getString(mContext,
						"lib_scan_failed");
				String confirm = ResourceUtil.getString(mContext,
						"lib_rescan");
				String message = ResourceUtil.getString(mContext,
						"lib_use_proper_client_scan");
				TipsDialogFragment dialog = TipsDialogFragment.newInstance(mContext,
						title, message, confirm);
				dialog.setClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				// Not cancelable, so the button, which calls onBackPressed and then dismisses, is
				// the only way out.
				dialog.setCancelable(false);
				dialog.show(getActivity().getSupportFragmentManager(),
						"tipsDialog");
			}
			// Logged after either branch, so codes without the check address are logged too.
			LogUtil2.d("code", result.getText());
		}

		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {
		}
	};

	private final CameraPreview.StateListener stateListener = new CameraPreview.StateListener() {
		@Override
		public void previewSized() {
		}

		@Override
		public void previewStarted() {
		}

		@Override
		public void previewStopped() {
		}

		// Any camera error, whatever its cause, gets the no-permissions message; the other state
		// callbacks do nothing.
		@Override
		public void cameraError(Exception error) {
			String title = ResourceUtil.getString(mContext,
					"lib_scan_failed");
			String message = ResourceUtil.getString(mContext,
					"lib_has_no_permissions");
			String confirm = ResourceUtil.getString(mContext,
					"zxing_button_ok");
			TipsDialogFragment dialog = TipsDialogFragment.newInstance(mContext, title, message, confirm);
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
	};

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(true);
		setFragmentSize(FULL_FRAGMENT_DIALOG);

	}

	@Override
	protected View onInitView(View parent) {
		View rootView = mActivity.getLayoutInflater().inflate(
				getResId("lib_scan_code", "layout"), null);
		// Must run before barcodeView is used, because this injection is the only thing that sets
		// the field.
		ViewInjector.inject(this, rootView);

		// Continuous decoding keeps calling barcodeCallback for each code read until the view is
		// paused.
		barcodeView.decodeContinuous(barcodeCallback);
		barcodeView.getBarcodeView().addStateListener(stateListener);

		beepManager = new BeepManager(mActivity);

		return rootView;
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		// Passes true whatever showTitle is, so the title bar always shows.
		super.onInitTitle(true);
		// 标题
		mTitleLayout.setTitle(getResString("lib_scan_code_title"));
		// 60 * 4 = 240 dp, converted to pixels for the screen's density.
		mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext,
				60 * 4));
	}

	@Override
	public void onResume() {
		super.onResume();
		barcodeView.resume();
		// Pairs with beepManager.close() in onPause.
		beepManager.updatePrefs();

	}

	@Override
	public void onPause() {
		super.onPause();
		barcodeView.pause();
		beepManager.close();
	}

	/**
	 * One background check per scan. It keeps the context and the scanned text, and its result
	 * comes back through onSuccess or onFailure.
	 */
	private final class QrCheckTask extends BaseHttpAsyncTask {

		private Context context;
		private String qrValue;

		public QrCheckTask(Context context, String qrValue) {
			super(context, ResourceUtil.getString(context, "lib_loading_wait_msg"));
			this.context = context;
			this.qrValue = qrValue;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Sends the current account and the raw scanned text to AccountApi.checkQrCode.
			return new AccountApi(context).checkQrCode(
					CorePlatform.getInstance().getAccount(context), qrValue);
		}

		@Override
		protected void onSuccess(ApiResult<?> result) {
			super.onSuccess(result);
			// The data is cast to QrInfo, so a successful result must carry a QrInfo.
			QrInfo qrinfo = (QrInfo) result.getData();
			if (qrinfo.isLoginType()) {
				Bundle bundle = new Bundle();
				// These keys are the ones ScanConfirmFragment.onInitData reads.
				bundle.putString("scan_code_gamename", qrinfo.getGameName());
				bundle.putString("scan_code_qrvalue", qrValue);
				switchFragment(ScanConfirmFragment.class, bundle);
			} else {
				// Non-login codes show a toast, and scanning goes on.
				ToastUtil.show(
						context,
						ResourceUtil.getString(context,
								"lib_only_support_login_qrcode"));
				// Resumes only while the fragment is resumed, so an answer arriving after onPause
				// does not restart the camera; onResume resumes it anyway.
				if (isResumed()) {
					barcodeView.resume();
				}
			}
		}

		@Override
		protected void onFailure(ApiResult<?> result) {
			super.onFailure(result);
			int code = result.getCode();
			// 102 shows lib_refresh_and_rescan, 199 shows lib_pay_not_support, and any other code
			// shows lib_use_proper_client_scan. All three use the same non-cancelable dialog,
			// whose button goes back.
			if (code == 102) {
				String title = ResourceUtil.getString(mContext,
						"lib_scan_failed");
				String confirm = ResourceUtil.getString(mContext,
						"lib_rescan");
				String message = ResourceUtil.getString(mContext,
						"lib_refresh_and_rescan");
				TipsDialogFragment dialog = TipsDialogFragment.newInstance(mContext,
						title, message, confirm);
				dialog.setClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				dialog.setCancelable(false);
				dialog.show(getActivity().getSupportFragmentManager(),
						"tipsDialog");
			} else if (code == 199) {
				String title = ResourceUtil.getString(mContext,
						"lib_scan_failed");
				String confirm = ResourceUtil.getString(mContext,
						"lib_rescan");
				String message = ResourceUtil.getString(mContext,
						"lib_pay_not_support");
				TipsDialogFragment dialog = TipsDialogFragment.newInstance(mContext,
						title, message, confirm);
				dialog.setClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				dialog.setCancelable(false);
				dialog.show(getActivity().getSupportFragmentManager(),
						"tipsDialog");
			} else {
				String message = ResourceUtil.getString(context,
						"lib_use_proper_client_scan");
				String title = ResourceUtil.getString(mContext,
						"lib_scan_failed");
				String confirm = ResourceUtil.getString(mContext,
						"lib_rescan");
				TipsDialogFragment dialog = TipsDialogFragment.newInstance(mContext,
						title, message, confirm);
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

		@Override
		protected void onErrorMessage(ApiResult<?> result) {
		}
	}
}
