/*
 * Hosts the scanner: launch puts ScanCodeFragment's class in the fragmentClazz extra, onInitData
 * reads it into mFragmentClazz, and onInitViews shows that fragment.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * 扫描activity
 */
public class ScanCodeActivity extends BaseActivity {
	private static final String TAG = "ScanCodeActivity";

	@Override
	protected void onInitData(Intent intent) {
		super.onInitData(intent);
		mFragmentClazz = (Class) intent.getSerializableExtra("fragmentClazz"); 
	}

	@Override
	protected void onInitViews() {
		switchFragment(mFragmentClazz, null);
	}
	/**
     * 启动activity
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ScanCodeActivity.class);
        intent.putExtra("fragmentClazz", ScanCodeFragment.class);
        // NEW_TASK lets launch start the activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
