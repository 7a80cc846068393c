package com.evdavan.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceUtil;

public class DialogUtil2 {
    public static Dialog createLoadingDialog(Context context, String msg, View.OnClickListener onClickListener) {
        View v = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "lib_sdk_dialog_loading"), null);
        v.findViewById(ResourceUtil.getViewId(context, "lib_sdk_loading_stop")).setOnClickListener(onClickListener);
        TextView tv = (TextView) v.findViewById(ResourceUtil.getViewId(context, "lib_sdk_loading_message"));
        tv.setText(msg + "");
        Dialog loadingDialog = new Dialog(context);

        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(v);// 设置布局
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = DensityUtil.dip2px(context, 380);
        } else {
            params.width = Math.min(dm.widthPixels - 60, DensityUtil.dip2px(context, 300));
        }
        loadingDialog.getWindow().setAttributes(params);
        return loadingDialog;
    }
}
