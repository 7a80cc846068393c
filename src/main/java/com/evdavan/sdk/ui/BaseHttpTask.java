/*
 * Runs an HTTP call as an AsyncTask and turns its ApiResponse into toasts and callbacks.
 * Subclasses compute the response in doInBackground. onPostExecute passes it to handleResponse,
 * which sorts it by response code into onSuccess, onFailure, a logout, or an account-error toast.
 * While the network is connected, onPreExecute shows a loading dialog (unless showDialog is
 * false). Tapping that dialog dismisses it, cancels the task and calls onDialogCancel.
 * handleResponse dismisses the dialog before any callback runs, so subclasses never see it still
 * open.
 */
package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.util.DialogUtil2;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

public abstract class BaseHttpTask extends AsyncTask {

    public static final String TAG = "e";
    private Context context;
    private Dialog loadingDialog;
    private boolean showDialog;
    private String message;

    /**
     * Convenience form that always shows the loading dialog.
     */
    public BaseHttpTask(Context context, String message) {
        this(context, message, true);
    }

    public BaseHttpTask(Context context, String message, boolean showDialog) {
        this.context = context;
        this.message = message;
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        if (context == null) {
            this.cancel(true);
        }
        // checkNetwork returns true (and has already cancelled the task) when there is no
        // connection, so the dialog is only built while connected.
        if (!checkNetwork()) {
            if (showDialog) {
                // The dialog is created lazily. Its click listener dismisses it before cancelling,
                // so the user never sees an open dialog on a cancelled task.
                if (loadingDialog == null) {
                    loadingDialog = DialogUtil2.createLoadingDialog(context, message, new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            loadingDialog.dismiss();
                            cancel(true);
                            onDialogCancel();
                        }
                    });
                }
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }
    }

    // Returns true and cancels the task when no network is available.
    protected boolean checkNetwork() {
        if (!NetworkUtil2.getInstance(context).isConnected()) {
            this.cancel(true);
            return true;
        }
        return false;
    }

    /**
     * Empty hook, called only after the user taps the loading dialog.
     */
    protected void onDialogCancel() {
    };

    protected void handleResponse(ApiResponse httpResponse) {
        if (context == null) {
            return;
        }
        // Closed first so both the success and failure paths leave no dialog on screen.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        // A null response gets only the account-error toast; neither onSuccess nor onFailure is
        // called.
        if (httpResponse == null) {
            showAccountError();
        } else {
            switch (httpResponse.getCode()) {
                case 0:
                    LogUtil2.log(TAG, "ForumHttpResponseCode.SUCCESS");
                    onSuccess(httpResponse);
                    break;
                case -1:
                    LogUtil2.log(TAG, "ForumHttpResponseCode.FAIL");
                    ToastUtil.show(context, ResourceUtil.getString(context, "lib_login_network_error"));
                    onFailure(httpResponse);
                    break;
                case 10001:
                case 10002:
                // Only 10001, 10002 and 10005 reach the inner switch, and each picks its own
                // string, for example 10005 gives "lib_sign_invalid". The toast is skipped if the
                // looked-up string is empty, but onFailure still runs.
                case 10005: {
                    String errorMessage = null;
                    switch (httpResponse.getCode()) {
                        case 10001:
                            errorMessage = ResourceUtil.getString(context, "lib_appid_not_exist");
                            break;
                        case 10002:
                            errorMessage = ResourceUtil.getString(context, "lib_userid_not_exist");
                            break;
                        case 10003:
                            errorMessage = ResourceUtil.getString(context, "lib_connect_timeout");
                            break;
                        case 10004:
                            errorMessage = ResourceUtil.getString(context, "lib_login_error_and_relogin");
                            break;
                        case 10005:
                            errorMessage = ResourceUtil.getString(context, "lib_sign_invalid");
                            break;
                        default:
                            break;
                    }
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtil.show(context, errorMessage);
                    }
                    onFailure(httpResponse);
                    break;
                }
                case 124:
                // Token errors log the user out and refresh without calling onFailure. The relogin
                // toast appears only if an account is still stored.
                case 10004:
                    // Token no longer valid: log the user out so they log in again
                    LogUtil2.log(TAG, "ForumHttpResponseCode.TOKEN_ERROR");
                    if (CorePlatform.getInstance().getAccount(context) != null) {
                        ToastUtil.show(context, ResourceUtil.getString(context, "lib_login_error_and_relogin"));
                    }
                    CorePlatform.getInstance().logoutAndRefresh(context);
                    break;
                // Any other code shows the server's own message, but only while an account exists
                // and the message is non-empty; onFailure always follows.
                default:
                    LogUtil2.log(TAG, "ForumHttpResponseCode.default");
                    if (CorePlatform.getInstance().getAccount(context) != null) {
                        if (httpResponse != null) {
                            if (!TextUtils.isEmpty(httpResponse.getMessage(context))) {
                                ToastUtil.show(context, httpResponse.getMessage(context));
                            }
                        }
                    }
                    onFailure(httpResponse);
                    break;
            }
        }
    }

    protected void showAccountError() {
        ToastUtil.show(context, ResourceUtil.getString(context, "lib_login_account_error"));
    }

    protected void onSuccess(ApiResponse httpResponse) {
    }

    protected void onFailure(ApiResponse httpResponse) {
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground must return an ApiResponse or null, otherwise this cast throws.
        handleResponse((ApiResponse) result);
    }
}
