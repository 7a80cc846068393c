/*
 * Runs an HTTP request on a background thread through AsyncTask and turns the resulting ApiResult
 * into callbacks on the UI thread. The constructors set the context, the loading message, whether
 * a loading dialog appears and whether code 12004 leads to onRetry. startTask launches the task,
 * and onPreExecute checks the network and shows a loading dialog that the user can cancel.
 * Subclasses supply doInBackground, and onPostExecute passes its result to handleResponse, which
 * closes the dialog and dispatches on the response code to empty hooks that subclasses override.
 */
package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.util.DialogUtil2;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 独立出来抽象对Http请求结果的响应的逻辑，提供回调钩子。 注:此类必须在UI线程进行调用
 */
public abstract class BaseHttpAsyncTask extends AsyncTask<Object, Object, Object> {
    public static final String LOG_TAG;

    static {
        LOG_TAG = "d";
    }
    
    /**
     * A strong reference kept for the task's lifetime and used for the network check, the loading
     * dialog and toasts.
     */
    private Context mContext;// 记录Task发起时所在的Activity环境
    private String mMessage;// 等待对话框的提示语
    private boolean mShowLoadingDialog;// 是否要弹出等待对话框
    private Dialog mLoadingDialog;// 等待对话框
    private boolean mRetryOnError = false;// 在返回错误时重试
    
    public BaseHttpAsyncTask(Context context, String message) {
        this(context, message, true);
    }
    
    public BaseHttpAsyncTask(Context context, String message, boolean showLoadingDialog) {
        this(context, message, showLoadingDialog, false);
    }
    
    /**
     * The shorter constructors default showLoadingDialog to true and retryOnError to false.
     */
    public BaseHttpAsyncTask(Context context, String message, boolean showLoadingDialog, boolean retryOnError) {
        this.mContext = context;
        this.mMessage = message;
        this.mShowLoadingDialog = showLoadingDialog;
        this.mRetryOnError = retryOnError;
    }
    
    /**
     * 功能：判断网络是否处于连接状态，未连接时取消任务
     * 
     * @return 网络未连接时返回true
     */
    protected boolean checkNetwork() {
        
        if (!NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
            // cancel(true) marks the task as cancelled, so AsyncTask calls onCancelled instead of
            // onPostExecute, and handleResponse is then never reached.
            cancel(true);
            return true;
        }
        return false;
    }
    
    /**
     * 功能：开始任务线程前，弹出等待对话框，同时设置了对话框关闭后的回调函数，提供给继承的实现类。
     */
    @Override
    protected void onPreExecute() {
        if (mContext == null) {
            // 当背景线程执行前，上下文环境为空时，取消任务
            cancel(true);
        }
        // 当网络已连接且需要显示等待对话框时，弹出等待对话框
        if (!checkNetwork() && mShowLoadingDialog) {
            // Created at most once per instance; an AsyncTask instance can only be executed once
            // anyway.
            if (mLoadingDialog == null) {
                mLoadingDialog = DialogUtil2.createLoadingDialog(mContext, mMessage, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        // After dismissing, the task is cancelled, so the later result skips
                        // onPostExecute and only onDialogCancelled tells the subclass.
                        mLoadingDialog.dismiss();
                        // 当用户点击提示框取消则终止异步线程的进行
                        BaseHttpAsyncTask.this.cancel(true);
                        onDialogCancelled();
                    }
                });
            }
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }
    
    @Override
    protected void onPostExecute(Object result) {
        // A null result reaches handleResponse unchanged, while a result of any other type throws
        // ClassCastException here.
        handleResponse((ApiResult<?>) result);
    }
    
    /**
     * 功能：任务结束后，处理返回值
     * 
     * @param response 返回值信息
     */
    protected void handleResponse(ApiResult<?> response) {
        // 当上下文环境为空时，则不响应执行结果
        if (mContext == null) {
            return;
        }
        // The dialog is closed before dispatching, so callbacks can show their own UI.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // 当未能获取到http响应时，返回
        if (response == null) {
            // 处理request返回null问题，告知是账号错误
            onAccountError();
            return;
        }
        // 根据响应码分别处理
        int code = response.getCode();
        // Codes -1, 1, 10017 and the default case reach onFailure(). Code 10004 reaches only
        // onInvalidToken(). Code 12004 reaches only onRetry(), and only when retry is enabled.
        switch (code) {
            case -1:
                LogUtil2.info(LOG_TAG, "HttpResponseCode.NETWORK_ERROR");
                // 处理net work error情况
                ToastUtil.showToast(mContext, ResourceUtil.getString(mContext, "lib_login_network_error"));
                onFailure(response);
                break;
            case 0:
                // 处理httpsucceed的情况
                LogUtil2.info(LOG_TAG, "HttpResponseCode.SUCCEED");
                onSuccess(response);
                break;
            case 1:
                // 处理HTTPFAILED的处理
                LogUtil2.info(LOG_TAG, "HttpResponseCode.FAILED");
                onErrorMessage(response);
                onFailure(response);
                break;
            case 10004:
                // 处理无效TOKEN事件
                LogUtil2.info(LOG_TAG, "HttpResponseCode.INVALID_TOKEN");
                // The toast appears only when an account exists, but the logout and the
                // onInvalidToken call happen in either case.
                if (CorePlatform.getInstance().getAccount(mContext) != null) {
                    ToastUtil.showToast(mContext, ResourceUtil.getString(mContext, "lib_login_error_and_relogin"));
                }
                CorePlatform.getInstance().logoutAndRefresh(mContext);
                onInvalidToken();
                break;
            case 10017:
                LogUtil2.info(LOG_TAG, "HttpResponseCode.WEIBO_NOT_EXIT_OR_TOKEN_INVALID");
                onFailure(response);
                break;
            case 12004:
                //要求重做的错误
                if (mRetryOnError) {
                    onRetry();
                }
                break;
            default:
                LogUtil2.info(LOG_TAG, "HttpResponseCode.default");
                onErrorMessage(response);
                onFailure(response);
        }
    }

    protected void onErrorMessage(ApiResult<?> response) {
        if (response != null && !TextUtils.isEmpty(response.getMessage())) {
            // Prefixing an empty string turns the message into a String for the toast.
            ToastUtil.showToast(mContext, "" + response.getMessage());
        }
    }
    
    /**
     * 功能：当返回空时，提示帐号错误
     */
    protected void onAccountError() {
        ToastUtil.showToast(mContext, ResourceUtil.getString(mContext, "lib_login_account_error"));
    }
    
    /**
     * 功能：启动后台线程
     */
    public final void startTask() {
        // On API 11 and later, executeOnExecutor with the thread pool lets tasks run in parallel,
        // whereas execute() there would run them one at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.execute();
        }
    }

    /**
     * 功能：当http成功处理时，执行回调函数
     */
    protected void onSuccess(ApiResult<?> response) {
    }

    /**
     * 功能：当token无效时，执行回调
     */
    protected void onInvalidToken() {
    }

    /**
     * 功能：当http失败时，执行回调
     */
    protected void onFailure(ApiResult<?> response) {
    }
    
    /**
     * 功能：当等待框被取消时，执行回调
     */
    protected void onDialogCancelled() {
    }

    protected void onRetry() {
    }

}
