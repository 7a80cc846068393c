/*
 * Builds a centered loading dialog from the lib_fatigue_dialog_loading layout, looked up by name
 * at run time, with a message line and a stop icon wired to the caller's click listener. Its width
 * depends on screen orientation. The dialog is returned without being shown, so the caller must
 * show and dismiss it; it cannot be cancelled with the back key.
 */
package com.brimemex.fatigue.util;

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

import com.brimemex.userterm.Constant;

public class DialogUtil {
    public static Dialog createLoadingDialog(Context context, String msg, View.OnClickListener onClickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(UiUtil.getResLayoutId(context, "lib_fatigue_dialog_loading"), null);
        v.findViewById(Constant.getResId(context, "lib_fatigue_stop_icon", "id")).setOnClickListener(onClickListener);
        TextView tv = (TextView) v.findViewById(Constant.getResId(context, "lib_fatigue_message", "id"));
        // Appending an empty string turns a null message into the text "null" instead of failing.
        tv.setText(msg + "");
        Dialog loadingDialog = new Dialog(context);

        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(v);// 设置布局
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses a fixed 380dp width; portrait uses 300dp capped at the screen width
            // minus 60 pixels, e.g. on a 720px screen at density 2, min(660, 600) = 600px.
            params.width = UiUtil.getPixelByDIP(context, 380);
        } else {
            params.width = Math.min(dm.widthPixels - 60, UiUtil.getPixelByDIP(context, 300));
        }
        loadingDialog.getWindow().setAttributes(params);
        return loadingDialog;
    }
}
