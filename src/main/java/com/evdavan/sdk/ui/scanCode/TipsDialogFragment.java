/*
 * Builds one-button tip dialogs. The two factories store the title, content and button text in the
 * arguments and apply the LibCommonDialog style, and onCreateView reads them back into the
 * injected views. Pressing the button runs the optional listener from setClickListener and then
 * dismisses the dialog. The texts live in the arguments, while the listener is a plain field.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.util.ViewInjector;

public final class TipsDialogFragment extends DialogFragment {
	@ViewId(name = "lib_common_title", type = "id")
	private TextView titleView;
	@ViewId(name = "lib_common_content", type = "id")
	private TextView contentView;
	@ViewId(name = "lib_common_btn", type = "id")
	private Button confirmButton;

	/**
	 * Set only through setClickListener; may stay null.
	 */
	View.OnClickListener clickListener;

	/**
	 * 获取实例
	 */
	public static TipsDialogFragment newInstance(Context context, String title,
			String content, String confirm) {
		TipsDialogFragment dialog = new TipsDialogFragment();
		dialog.setStyle(STYLE_NO_FRAME, ResourceUtil.getStyleId(context,
				"LibCommonDialog"));
		Bundle args = new Bundle();
		args.putString("KEY_TITLE", title);
		args.putString("KEY_CONTENT", content);
		args.putString("KEY_BUTTON", confirm);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * 获取实例（无title）
	 */
	public static TipsDialogFragment newInstanceNoTitle(Context context,
			String content, String confirm) {
		TipsDialogFragment dialog = new TipsDialogFragment();
		dialog.setStyle(STYLE_NO_FRAME, ResourceUtil.getStyleId(context,
				"LibCommonDialog"));
		Bundle args = new Bundle();
		args.putString("KEY_CONTENT", content);
		args.putString("KEY_BUTTON", confirm);
		// newInstance leaves this key out, so the getBoolean default of true shows the title; only
		// this factory hides it.
		args.putBoolean("KEY_HAS_TITLE", false);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(
				ResourceUtil.getLayoutId(getContext(), "lib_common_dialog_one_btn"), null);
		ViewInjector.inject(this, v);
		Bundle bundle = this.getArguments();
		// Missing keys become empty strings, so a dialog without a title gets an empty title view
		// that is then hidden.
		titleView.setText(bundle.getString("KEY_TITLE", ""));
		contentView.setText(bundle.getString("KEY_CONTENT", ""));
		confirmButton.setText(bundle.getString("KEY_BUTTON", ""));
		if (bundle.getBoolean("KEY_HAS_TITLE", true)) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so a listener that leaves the screen still
				// gets the dialog closed; with no listener the button only dismisses.
				if (clickListener != null) {
					clickListener.onClick(v);
				}
				dismiss();
			}
		});

		return v;

	}

	/**
	 * 设置点击事件
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
