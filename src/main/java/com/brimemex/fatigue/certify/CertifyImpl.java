/*
 * Shows a form that collects a name and an ID card number, validates them through StringUtil, then
 * uploads them with SaveUserCertifyTask using the app and user settings passed in. The dialog
 * stays open across failed uploads and closes on success, or when the user cancels it, which
 * reports code 1. An instance keeps only its latest dialog in mDialog. Calls must come from the
 * main thread, because they build and show views.
 */
package com.brimemex.fatigue.certify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.fatigue.certify.callback.ICertifyCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.certify.util.StringUtil;
import com.brimemex.fatigue.certify.util.ToastManager;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.task.SaveUserCertifyTask;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.fatigue.util.UiUtil;

/**
 * SDK 自己的实名窗口：填写姓名和身份证号，上报 saveUserIdentification。
 * 成功回调 0；返回键关闭回调 1（未实名）；失败时在窗口中显示服务器信息，可修改后重新提交。
 */
public class CertifyImpl {
    private static final String TAG = "FatiguePlatform CertifyImpl";
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_NOT_CERTIFIED = 1;

    /**
     * The latest dialog shown, kept so that a new call can dismiss it first.
     */
    private Dialog mDialog;

    public void showCertifyDialog(final Activity activity, final String appVersion, final String sdkVersion, final int version,
                                  final int appId, final String appKey, final int channelId, final String userId,
                                  final String token, final ISetCertifyIntentCallback callback) {
        // Dismissing, unlike cancelling, does not run the old dialog's cancel listener, so the
        // replaced dialog reports no code 1.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        final Dialog dialog = new Dialog(activity);
        mDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are looked up by name at run time, so these resource names must
        // exist in the packaged app.
        View contentView = LayoutInflater.from(activity).inflate(UiUtil.getResLayoutId(activity, "lib_fatigue_certify_input_real_name_info"), null);
        final EditText nameEdit = (EditText) contentView.findViewById(UiUtil.getResId(activity, "lib_certify_input_name_edit", "id"));
        final EditText cardNumEdit = (EditText) contentView.findViewById(UiUtil.getResId(activity, "lib_certify_input_card_num_edit", "id"));
        final TextView tipsText = (TextView) contentView.findViewById(UiUtil.getResId(activity, "lib_certify_input_info_tips", "id"));
        final Button confirmButton = (Button) contentView.findViewById(UiUtil.getResId(activity, "lib_certify_input_confirm_button", "id"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed first, so a name made only of spaces reaches the validator as
                // an empty string.
                String name = nameEdit.getText().toString().trim();
                String cardNum = cardNumEdit.getText().toString().trim();
                // Each check shows its own toast.
                if (StringUtil.checkNameInvalid(activity, name) || StringUtil.checkCardNumInvalid(activity, cardNum)) {
                    return;
                }
                // One request at a time.
                confirmButton.setEnabled(false);
                SaveUserCertifyTask.newTask(activity, appVersion, sdkVersion, version, appId, appKey, channelId,
                        userId, token, name, cardNum, new ICertifyCallback() {
                            @Override
                            public void certifyResult(int code, String msg, FatigueManageBaseInfo fatigueManageBaseInfo) {
                                LogUtil.d(TAG, "certifyResult code=" + code + " msg=" + msg);
                                // The button is re-enabled on every result, so a failed upload can
                                // be corrected and sent again.
                                confirmButton.setEnabled(true);
                                if (code == CODE_SUCCESS) {
                                    // Clearing the cancel listener first ensures this dialog can
                                    // no longer report code 1 after it has reported code 0.
                                    dialog.setOnCancelListener(null);
                                    dialog.dismiss();
                                    ToastManager.makeShortToast(activity, "实名认证成功");
                                    if (callback != null) {
                                        callback.setCertifyIntent(CODE_SUCCESS);
                                    }
                                } else {
                                    // On failure the dialog stays open with the server's message,
                                    // or with a default text when msg is null or empty.
                                    tipsText.setText(TextUtils.isEmpty(msg) ? "实名认证失败，请稍后重试" : msg);
                                }
                            }
                        }).execute();
            }
        });
        dialog.setContentView(contentView);
        // Touches outside the dialog are ignored, which leaves the back key as the user's way to
        // cancel, and cancelling reports code 1.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.setCertifyIntent(CODE_NOT_CERTIFIED);
                }
            }
        });
        dialog.show();
    }
}
