/*
 * Gates a user behind an activation code. showCertifyDialog first checks an in-memory pass for the
 * same user and server. Otherwise it shows a loading dialog, builds the code dialog and asks the
 * server whether a code is needed. The reply sets mState, and switchUiSate renders that state by
 * dismissing the loading dialog and then showing or hiding the code dialog. The confirm button
 * either sends the typed code through doExchangeCdkey or repeats the query. A reply that needs no
 * code, or a successful exchange, calls cdkeyPass and records the user and server so the next call
 * for them passes at once.
 */
package com.brimemex.fatigue.cdkey;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.fatigue.callback.BaseIResponseCallback;
import com.brimemex.fatigue.cdkey.net.bean.CdkeyCacheInfo;
import com.brimemex.fatigue.cdkey.net.bean.QueryCdkey;
import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.certify.util.ToastManager;
import com.brimemex.fatigue.net.ClientVolleyErrorCode;
import com.brimemex.fatigue.task.ExchangeCdkeyTask;
import com.brimemex.fatigue.task.QueryCdkeyTask;
import com.brimemex.fatigue.util.DialogUtil;
import com.brimemex.fatigue.util.JsonUtil;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.fatigue.util.NetworkUtil;
import com.brimemex.fatigue.util.UiUtil;

/**
 * Shows the activation code (cdkey) dialog and drives the query and exchange flow.
 */
public class CdkeyImpl {

    /**
     * Log tag shared by every LogUtil call in this class.
     */
    private static final String TAG = "FatiguePlatform CdkeyImpl";
    // Server value meaning the activation code step is enabled
    private static final int ACT_OPEN = 1;
    /**
     * Client-side error code; setRetryInfo and showExchangeInfo compare against it to show a
     * timeout text instead of the server message.
     */
    private static final int TIMEOUT_ERROR = ClientVolleyErrorCode.TIMEOUT_ERROR;
    /** Dialog states */
    private static final int STATE_LOADING = 0;
    private static final int STATE_INPUT = 1;
    private static final int STATE_HIDE = 2;
    /**
     * In the retry state the dialog shows the info text with the timeout image, and the button
     * text becomes a retry label.
     */
    private static final int STATE_RETRY = 3;

    /** Current dialog state */
    private int mState;
    /**
     * Loading dialog shown while the first query runs; switchUiSate dismisses it on every state
     * change.
     */
    private Dialog mLoadingDialog;
    /**
     * Rebuilt by each createCdkeyDialog call, which first dismisses a previous one that is still
     * showing.
     */
    private Dialog mCdkeyDialog;
    private ImageView mTimeoutImage;
    private ImageView mCloseImage;
    private TextView mTitleText;
    private TextView mInfoText;
    private LinearLayout mLoadingLayout;
    private LinearLayout mCdkeyLayout;
    private EditText mInputEdit;
    private Button mButton;
    /**
     * Replaced on each showCertifyDialog call; the query and exchange tasks cast it to Activity.
     */
    private Context mContext;
    private int mAppId;
    private int mServerId;
    private String mAppKey;
    private String mUserId;
    private String mToken;
    /**
     * Trimmed text from the input field, read by doExchangeCdkey and sent with the verify success
     * and fail events.
     */
    private String mInputCode;
    /**
     * Last user id and server id that passed; null until a pass, and cleared when
     * showCertifyDialog is called for a different pair.
     */
    private CdkeyCacheInfo mCdkeyCacheInfo;
    /**
     * May be null; each cdkeyPass call below checks it first.
     */
    private IOpenCdkeyCetifyCallback mIOpenCdkeyCetifyCallback;


    /**
     * Checks whether an activation code is required and shows the dialog if so.
     * @param context    Activity context.
     * @param appId      app id.
     * @param appKey     app key.
     * @param cdkeyCetifyCallback  callback
     */
    public void showCertifyDialog(Context context, int appId, int serverId,  String appKey, String userId, String token, IOpenCdkeyCetifyCallback cdkeyCetifyCallback) {
        // A null callback is only logged and the flow still runs, so a pass in that case reaches
        // no one.
        if (cdkeyCetifyCallback == null) {
            LogUtil.e(TAG, "showCertifyDialog IOpenCdkeyCetifyCallback can't be NULL!!!");
        }

        // Every field is overwritten per call, and the task callbacks read these fields when they
        // run, not when they were created.
        mContext = context;
        mAppId = appId;
        mServerId = serverId;
        mAppKey = appKey;
        mUserId = userId;
        mToken = token;
        mIOpenCdkeyCetifyCallback = cdkeyCetifyCallback;
        LogUtil.e(TAG, "showCertifyDialog cdkey mUserId=" + mUserId + " mServerId=" + mServerId);
        if (mCdkeyCacheInfo != null) {
            LogUtil.e(TAG, "showCertifyDialog has cache cdkey mUserId=" + mCdkeyCacheInfo.getUserId() + " mServerId=" +mCdkeyCacheInfo.getServerId());
        }
        // Cache hit needs a non-empty cached user id equal to mUserId and the same server id. For
        // example, cached ("u1", 3) passes for ("u1", 3), but ("u1", 4) misses and drops the
        // cache.
        if (mCdkeyCacheInfo != null && !TextUtils.isEmpty(mCdkeyCacheInfo.getUserId()) &&
                mCdkeyCacheInfo.getUserId().equals(mUserId) && mCdkeyCacheInfo.getServerId() == mServerId) {
            if (mIOpenCdkeyCetifyCallback != null) {
                mIOpenCdkeyCetifyCallback.cdkeyPass();
            }
            return;
        } else {
            mCdkeyCacheInfo = null;
        }

        // Tapping the loading view dismisses only the loading dialog; the query keeps running and
        // its result still shows the code dialog.
        mLoadingDialog = DialogUtil.createLoadingDialog(mContext, "正在加载，请稍后", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
        });
        mLoadingDialog.show();
        // Built before the network check because the retry path below writes mInfoText and
        // switchUiSate touches the dialog's views.
        createCdkeyDialog();
        // With no network no query is made; the dialog opens in the retry state and the retry
        // button checks the network again.
        if (NetworkUtil.getInstance(mContext).getNetworkType() == NetworkUtil.NETWORK_NONE) {
            LogUtil.d(TAG, "showCertifyDialog Network error");
            mState = STATE_RETRY;
            mInfoText.setText("网络连接不可用，请检查您当前的网络连接是否正常.");
            switchUiSate();
            CDkeyDfgaApi.INSTANCE.uploadOpenCDKeyRetryView(mContext, "网络连接不可用，请检查您当前的网络连接是否正常.");
            return;
        }
        doQueryCdkey(true);
    }

    /***
     * Builds the activation code dialog and its views.
     */
    private void createCdkeyDialog() {
        try {
            // Dismissal is wrapped in try so that a failure to dismiss the old dialog cannot stop
            // a new one from being built.
            if (mCdkeyDialog != null && mCdkeyDialog.isShowing()) {
                mCdkeyDialog.dismiss();
                mCdkeyDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCdkeyDialog = new Dialog(mContext);
        mCdkeyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layout and view ids are resolved by name through UiUtil.getResId, so the resources must
        // exist under exactly these names.
        View contentView = LayoutInflater.from(mContext).inflate(UiUtil.getResId(mContext, "lib_fatigue_cdkey_input_dialog", "layout"), null);
        mCloseImage = (ImageView) contentView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_close", "id"));
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only hides the dialog; cdkeyPass is not called and nothing is cached.
                mState = STATE_HIDE;
                switchUiSate();
                CDkeyDfgaApi.INSTANCE.uploadClickCDKeyCloseButton(mContext);
            }
        });

        mTitleText = (TextView) contentView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_title", "id"));
        mLoadingLayout = (LinearLayout) contentView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_loading", "id"));
        mCdkeyLayout = (LinearLayout) contentView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_layout", "id"));
        mTimeoutImage = (ImageView) contentView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_timeout_img", "id"));
        mInputEdit = (EditText) contentView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_input_edit", "id"));
        mInfoText = (TextView) contentView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_info_text", "id"));
        mButton = (Button) contentView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_confirm_button", "id"));
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button acts only in the input and retry states; a click while loading does
                // nothing.
                if (mState == STATE_INPUT) {
                    mInputCode = mInputEdit.getText().toString().trim();
                    // An empty code after trimming gives a toast and keeps the input state. The
                    // submit event is reported in both cases.
                    if (!TextUtils.isEmpty(mInputCode)) {
                        mState = STATE_LOADING;
                        switchUiSate();
                        doExchangeCdkey();
                    } else {
                        ToastManager.makeShortToast(mContext, "请输入激活码");
                    }
                    CDkeyDfgaApi.INSTANCE.uploadClickCDKeySubmitButton(mContext);
                } else if (mState == STATE_RETRY) {
                    CDkeyDfgaApi.INSTANCE.uploadClickCDKeyRetryButton(mContext);
                    // Retry checks the network again; if there is still none, it stays in retry
                    // with the same message.
                    if (NetworkUtil.getInstance(mContext).getNetworkType() == NetworkUtil.NETWORK_NONE) {
                        LogUtil.d(TAG, "STATE_RETRY click Network error");
                        mState = STATE_RETRY;
                        mInfoText.setText("网络连接不可用，请检查您当前的网络连接是否正常.");
                        switchUiSate();
                        return;
                    }
                    mState = STATE_LOADING;
                    switchUiSate();
                    doQueryCdkey(true);
                }

            }
        });
        // Initial state only; the views are not updated until switchUiSate runs.
        mState = STATE_LOADING;

        mCdkeyDialog.setContentView(contentView);
        mCdkeyDialog.setCanceledOnTouchOutside(false);
        // Back and outside touches cannot dismiss it, so it hides only through the close image or
        // a change to the hide state.
        mCdkeyDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window dialogWindow = mCdkeyDialog.getWindow();
        if(null !=dialogWindow){
            // Resize the dialog when the soft keyboard is shown
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // copyFrom keeps the window's current attributes, so only width and height are
            // replaced.
            layoutParams.copyFrom(dialogWindow.getAttributes());
            // Size depends on the screen orientation
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = UiUtil.getPixelByDIP(mContext, 540);
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = UiUtil.getPixelByDIP(mContext, 320);
            }

            dialogWindow.setAttributes(layoutParams);
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWindow.setWindowAnimations(UiUtil.getResId(mContext, "LibFatigueCdkeyDialog_EnterAnimationDialog", "style"));
        }
    }

    /**
     * Asks the server whether this user must enter an activation code.
     * @Param requestForeground only logged
     */
    private void doQueryCdkey(final boolean requestForeground) {
        // Without an app key no request is sent; a toast is shown, the dialog hides and cdkeyPass
        // is not called.
        if (TextUtils.isEmpty(mAppKey)) {
            ToastManager.makeShortToast(mContext, "Please init first!!!");
            mState = STATE_HIDE;
            switchUiSate();
            return;
        }
        // QueryCdkey
        QueryCdkeyTask.newTask((Activity)mContext, mAppId, mServerId, mAppKey, mUserId, mToken, new BaseIResponseCallback<QueryCdkey>() {
            @Override
            public void onSuccess(QueryCdkey data, String message) {
                LogUtil.d(TAG, "QueryCdkeyTask onSuccess code=" + JsonUtil.getJsonString(data) + " msg=" + message + " \n requestForeground=" + requestForeground);
                // A missing body or result leads to retry, but mInfoText is not set here, so it
                // keeps whatever text it last held.
                if (data == null || data.getResult() == null) {
                    mState = STATE_RETRY;
                    CDkeyDfgaApi.INSTANCE.uploadOpenCDKeyRetryView(mContext, message);
                } else {
                    // Only openActCode 1 asks for a code; any other value counts as a pass.
                    if (data.getResult().getOpenActCode() == ACT_OPEN) {
                        mState = STATE_INPUT;
                        CDkeyDfgaApi.INSTANCE.uploadOpenCdKeyView(mContext);
                    } else {
                        mState = STATE_HIDE;
                        // No code needed: pass and cache the result for this user and server
                        if (mIOpenCdkeyCetifyCallback != null) {
                            mIOpenCdkeyCetifyCallback.cdkeyPass();
                        }
                        // Recording the pair lets a later showCertifyDialog for the same user and
                        // server skip the query.
                        saveCdkeyCacheInfo(mUserId, mServerId);
                    }
                }
                // Renders whichever of the three states was chosen above.
                switchUiSate();
            }

            @Override
            public void onFail(int errorCode, String message) {
                LogUtil.d(TAG, "QueryCdkeyTask onFail code=" + errorCode + " msg=" + message + " \n requestForeground=" + requestForeground);
                // setRetryInfo calls switchUiSate itself, so onFail and onError do not call it.
                mState = STATE_RETRY;
                setRetryInfo(errorCode, message);
                CDkeyDfgaApi.INSTANCE.uploadOpenCDKeyRetryView(mContext, message);
            }

            @Override
            public void onError(int errorCode, String message) {
                LogUtil.d(TAG, "QueryCdkeyTask onError code=" + errorCode + " msg=" + message + " \n requestForeground=" + requestForeground);
                mState = STATE_RETRY;
                setRetryInfo(errorCode, message);
                CDkeyDfgaApi.INSTANCE.uploadOpenCDKeyRetryView(mContext, message);
            }
        }).execute();
    }

    private void saveCdkeyCacheInfo(String userId, int serverId) {
        // Holds a single pair; each pass overwrites the previous one.
        mCdkeyCacheInfo = new CdkeyCacheInfo(userId, serverId);
    }

    /**
     * Shows the error text in the retry state.
     */
    private void setRetryInfo(int errorCode, String msg) {
        // Order of choice: timeout text first, then the server message, then a generic service
        // error text.
        if (errorCode == TIMEOUT_ERROR) {
            mInfoText.setText("网络链接超时");
        } else if (!TextUtils.isEmpty(msg)) {
            mInfoText.setText(msg);
        } else {
            mInfoText.setText("服务异常");
        }
        switchUiSate();
    }

    /**
     * Sends the entered activation code to the server.
     */
    private void doExchangeCdkey() {
        // With no network, a toast is shown and the state goes back to input so the user can
        // submit again.
        if (NetworkUtil.getInstance(mContext).getNetworkType() == NetworkUtil.NETWORK_NONE) {
            LogUtil.d(TAG, "showCertifyDialog Network error");
            ToastManager.makeShortToast(mContext, "网络连接不可用，请检查您当前的网络连接是否正常.");
            mState = STATE_INPUT;
            switchUiSate();
            return;
        }

        // Sends the mInputCode that was captured when the button was clicked.
        ExchangeCdkeyTask.newTask((Activity)mContext, mAppId, mServerId, mAppKey, mUserId, mToken, mInputCode, new BaseIResponseCallback<BaseResponseCommon>() {
            @Override
            public void onSuccess(BaseResponseCommon data, String message) {
                LogUtil.d(TAG, "ExchangeCdkeyTask onSuccess code=" + JsonUtil.getJsonString(data) + " msg=" + message);
                if (mIOpenCdkeyCetifyCallback != null) {
                    mIOpenCdkeyCetifyCallback.cdkeyPass();
                }
                // The pass is reported before the dialog hides and before the pair is cached.
                mState = STATE_HIDE;
                switchUiSate();
                ToastManager.makeShortToast(mContext, TextUtils.isEmpty(message) ? "激活成功" : message);
                CDkeyDfgaApi.INSTANCE.uploadVerifyCDKeySuccess(mContext, mUserId, mInputCode);
                saveCdkeyCacheInfo(mUserId, mServerId);
            }

            @Override
            public void onFail(int code, String message) {
                LogUtil.d(TAG, "doCdkeyVadliate onFail code=" + code + " msg=" + message);
                // Both failure paths return to the input state with a toast, so the user can
                // correct the code and retry.
                showExchangeInfo(code, message);
                CDkeyDfgaApi.INSTANCE.uploadVerifyCDKeyFail(mContext, mUserId, mInputCode);
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.d(TAG, "doCdkeyVadliate onError code=" + code + " msg=" + message);
                showExchangeInfo(code, message);
                CDkeyDfgaApi.INSTANCE.uploadVerifyCDKeyFail(mContext, mUserId, mInputCode);
            }
        }).execute();
    }

    private void showExchangeInfo(int code, String message) {
        // A timeout replaces any server message with a fixed verification-timeout text.
        if (code == TIMEOUT_ERROR) {
            message = "激活失败，验证超时，请稍后重试";
        }
        // An empty or null message produces an empty toast.
        ToastManager.makeShortToast(mContext, TextUtils.isEmpty(message) ? "" : message);
        mState = STATE_INPUT;
        switchUiSate();
    }

    /**
     * Updates the dialog views for the current state.
     */
    private void switchUiSate() {
        // Every state change dismisses the loading dialog and shows the code dialog first, so the
        // hide state shows it briefly and then dismisses it.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        if (mCdkeyDialog != null)  {
            mCdkeyDialog.show();
        }
        switch (mState) {
            case STATE_LOADING:
                mTitleText.setVisibility(View.VISIBLE);
                mTitleText.setText("激活码");
                mCloseImage.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mCdkeyLayout.setVisibility(View.GONE);
                break;
            case STATE_INPUT:
                mTitleText.setVisibility(View.VISIBLE);
                mTitleText.setText("填写激活码");
                mCloseImage.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                mCdkeyLayout.setVisibility(View.VISIBLE);
                // The input state shows the edit field and the timeout image hidden, and it resets
                // the info text that the retry state may have replaced.
                mInputEdit.setVisibility(View.VISIBLE);
                mTimeoutImage.setVisibility(View.GONE);
                mButton.setText("确认");
                mInfoText.setText("需要激活账号才可以登录，请输入激活码");
                break;
            case STATE_RETRY:
                // The retry state keeps the info text set by its caller and hides only the title,
                // leaving its space in place.
                mTitleText.setVisibility(View.INVISIBLE);
                mCloseImage.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                mCdkeyLayout.setVisibility(View.VISIBLE);
                mInputEdit.setVisibility(View.GONE);
                mTimeoutImage.setVisibility(View.VISIBLE);
                mButton.setText("重试");
                break;
            case STATE_HIDE:
            // Unknown state values are treated as hide.
            default:
                if (mCdkeyDialog != null && mCdkeyDialog.isShowing()) {
                    mCdkeyDialog.dismiss();
                }
                break;
        }
    }
}
