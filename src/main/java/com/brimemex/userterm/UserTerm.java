/*
 * Shows the terms-consent dialog and reports the user's choice through IUserTermCallback.
 * openUserTerm answers agree at once for one channel, after an earlier agreement, or when init is
 * incomplete. Otherwise it uses cached tip text or fetches it with CheckTipTask, and a reply
 * without both content parts counts as agreement. The dialog fills an asset HTML template with
 * part 1 in a WebView. A first disagree swaps in part 2, and a second disagree closes the dialog,
 * whose dismiss listener then reports disagree. Agree posts AgreeTipTask, sets the static mAgree
 * and reports agree, and contract or privacy links open in a separate WebViewDialog.
 */
package com.brimemex.userterm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.framework.base.device.DeviceUtils;
import com.brimemex.userterm.net.AgreeTipTask;
import com.brimemex.userterm.net.CheckTipTask;
import com.brimemex.userterm.net.TipResponseCommon;
import com.brimemex.userterm.net.bean.WhetherAgreeTips;
import com.brimemex.userterm.net.callback.IUserTermCallback;
import com.brimemex.userterm.net.callback.TipCheckCallback;
import com.brimemex.userterm.net.callback.TipIResponseCallback;
import com.brimemex.userterm.ui.BaseWebViewClient;
import com.brimemex.userterm.ui.WebViewDialog;
import com.brimemex.userterm.util.EncodingUtils;
import com.brimemex.fatigue.util.UiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class UserTerm {

    private static final String TAG = "UserTerm";
    /**
     * Requests with this channel ID skip the dialog and get agree at once.
     */
    private static final int EVDAVAN_CHANNEL_ID = 9;
    private static final String TIP_TEMPLATE_PATH = "lib_tip_serviceTerms.html"; // 默认弹窗内容模板
    private static final String PROTOCOL_LIST_UTL = "https://static.publisher.example/www/protocolList.html";
    /**
     * Static, so it is shared by every instance. Once saveAgree sets it, openUserTerm answers
     * agree without showing anything.
     */
    private static boolean mAgree; // 是否同意了

    // 用于请求参数
    private int mAppId;
    private String mAppKey;
    private int mChannelId;

    /**
     * False while part 1 shows. It becomes true after the first disagree, when part 2 shows and
     * the next disagree closes the dialog.
     */
    private boolean isDisagree = false; // 是否二次弹框

    /**
     * Cast to Activity for both network tasks, so a request needs an Activity here.
     */
    private Context mContext;
    private Dialog mDialog;
    private IUserTermCallback mUserTermCallback;
    /**
     * Kept so the disagree click can format part 2 into the same template.
     */
    private String mServiceTermsFormat;
    /**
     * Stored only when both content parts are non-empty. Later requests reuse it without a network
     * call.
     */
    private WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean mTipsConfigBean;

    private String mNdid;
    /**
     * Set just before the code cancels a showing dialog. The dismiss listener checks it and then
     * clears it.
     */
    private boolean mAutoDismiss; // 是否由代码主动关闭，不走回调逻辑

    /**
     * Only stores the values; isInitSuccess checks them each time a dialog is requested.
     */
    void init(int appId, String appKey, int channelId) {
        mAppId = appId;
        mAppKey = appKey;
        mChannelId = channelId;
    }

    /**
     * Needs a context, a non-zero app ID, a non-empty key and a channel ID of 0 or more. For
     * example, channelId -1 fails, and openUserTerm then answers agree without a dialog.
     */
    private boolean isInitSuccess() {
        return mContext != null && mAppId != 0 && !TextUtils.isEmpty(mAppKey) && mChannelId >= 0;
    }

    void openUserTerm(Context context, IUserTermCallback callback) {
        if (callback == null) {
            throw new RuntimeException("IUserTermCallback can't be NULL!!!!");
        }
        //0. 判断渠道 如果是该特定渠道 无需显示弹窗
        if (mChannelId == EVDAVAN_CHANNEL_ID || mAgree) {
            callback.agree();
            return;
        }

        // 判断初始化
        mContext = context;
        if (!isInitSuccess()) {
            callback.agree();
            return;
        }

        // The callback is stored only on this path. The early returns answer the passed callback
        // directly. A request made while an earlier one's dialog still shows gets the same answer.
        final IUserTermCallback earlier = mDialog != null && mDialog.isShowing() ? mUserTermCallback : null;
        // Wrapping chains: a third request while the dialog shows wraps the already wrapped
        // callback, so every waiting caller is answered in request order.
        mUserTermCallback = earlier == null ? callback : new IUserTermCallback() {
            @Override
            public void agree() {
                earlier.agree();
                callback.agree();
            }

            @Override
            public void disagree() {
                earlier.disagree();
                callback.disagree();
            }
        };
        getUserTerm();
    }

    /**
     * Uses the passed context only when no context is stored yet.
     */
    void openComplianceOnWebView(Context context) {
        // 这里把没有判断context 是否传入，由调用者保证
        if (mContext == null) mContext = context;
        openUrlOnWebView(PROTOCOL_LIST_UTL, false);
    }

    /**
     * A cache hit shows the dialog without a request; otherwise CheckTipTask fetches the text.
     */
    private void getUserTerm() {
        // 1.本地有缓存,直接走逻辑
        if (mTipsConfigBean != null
                && !TextUtils.isEmpty(mTipsConfigBean.getContentPart1())
                && !TextUtils.isEmpty(mTipsConfigBean.getContentPart2())) {

            showUserTermDialog(mTipsConfigBean);
            return;
        }

        // 2.本地没有,获取tipinfo
        doGetUserTermRequest();
    }

    private void doGetUserTermRequest() {
        // The cast throws ClassCastException if mContext is not an Activity.
        CheckTipTask task = CheckTipTask.newTask((Activity) mContext, mAppId, mAppKey, mChannelId,
                new TipCheckCallback() {
                    @Override
                    public void getWhetherAgreeTips(WhetherAgreeTips whetherAgreeTips) {
                        if (whetherAgreeTips != null && whetherAgreeTips.getResult() != null) {
                            WhetherAgreeTips.WhetherAgreeTipsBean whetherAgreeTipsBean = whetherAgreeTips.getResult();
                            // Only status 0 with both parts non-empty caches and shows the dialog.
                            // Any other reply, including a null one, goes through saveAgree.
                            if (whetherAgreeTipsBean.getStatus() == 0 && whetherAgreeTipsBean.getTipsConfig() != null
                                    && !TextUtils.isEmpty(whetherAgreeTipsBean.getTipsConfig().getContentPart1())
                                    && !TextUtils.isEmpty(whetherAgreeTipsBean.getTipsConfig().getContentPart2())) {
                                mTipsConfigBean = whetherAgreeTipsBean.getTipsConfig();
                                showUserTermDialog(mTipsConfigBean);
                            } else {
                                saveAgree();
                            }

                        } else {
                            saveAgree();
                        }
                    }
                });
        task.execute();
    }

    /**
     * 同意事件处理
     */
    private void saveAgree() {
        mNdid = DeviceUtils.getDeviceUUID(mContext);
        LogUtil.d(TAG, "mNdid= " + mNdid);
        // Set before the callback runs, so a callback that calls openUserTerm again gets agree at
        // once.
        mAgree = true;
        // Resets the page state so the next dialog starts on part 1.
        isDisagree = false;
        if (mUserTermCallback != null) {
            mUserTermCallback.agree();
        }
    }

    /**
     * 不同意事件处理
     */
    private void saveDisAgree() {
        // Reached only from the dismiss listener, when the user has not agreed and the dismiss was
        // not started by code.
        mAgree = false;
        isDisagree = false;
        if (mUserTermCallback != null) {
            mUserTermCallback.disagree();
        }
    }

    /**
     * 显示弹窗
     *
     * @param bean 弹窗内容
     */
    private void showUserTermDialog(final WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean bean) {
        try {
            // A dialog already on screen is replaced, and the new one starts on the first page.
            // mAutoDismiss keeps its dismiss listener from reporting disagree.
            if (mDialog != null && mDialog.isShowing()) {
                mAutoDismiss = true;
                mDialog.cancel();
                mDialog = null;
                isDisagree = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //获取弹窗view 找到对应对控件
        View view = LayoutInflater.from(mContext).inflate(Constant.getResId(mContext,
                "lib_tip_fragment_webview_serve_terms", "layout"), null);
        final Button disagreeButton = (Button) view.findViewById(Constant.getResId(mContext, "lib_tip_serveTerms_disagreeButton", "id"));
        final Button agreeButton = (Button) view.findViewById(Constant.getResId(mContext, "lib_tip_serveTerms_agreeButton", "id"));
        final WebView webView = (WebView) view.findViewById(Constant.getResId(mContext, "lib_tip_webview", "id"));

        initWebView(webView, bean);
        initDialogListener(agreeButton, disagreeButton, webView, mDialog, bean);

        //显示
        mDialog.setContentView(view);
        // Outside taps do not close the dialog. The back key still can, and the dismiss listener
        // reports that as disagree.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Covers the back key and the second disagree click. An agree click has already
                // set mAgree, so it is not reported again.
                if (!mAgree && !mAutoDismiss) {
                    saveDisAgree();
                }
                // Cleared here so only the one code-started dismiss is skipped.
                mAutoDismiss = false;
            }
        });
        mDialog.show();


        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window dialogWin = mDialog.getWindow();
        if (dialogWin != null) {
            params.copyFrom(dialogWin.getAttributes());
            // Landscape gives a window 540 dp wide and full height; portrait gives full width and
            // 540 dp tall, converted to pixels by UiUtil.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏的弹窗
                params.width = UiUtil.getPixelByDIP(mContext, 540);
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                //竖屏的弹窗
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = UiUtil.getPixelByDIP(mContext, 540);
            }
            dialogWin.setAttributes(params);
            //隐藏状态栏
            dialogWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWin.setWindowAnimations(Constant.getResId(mContext, "LibTipDialog_EnterAnimationDialog", "style"));
        }

        // Repeating init per dialog does nothing after its first successful run, because
        // UserTermDfgaApi keeps its own flag.
        UserTermDfgaApi.INSTANCE.init(mContext, mAppId, mChannelId);
        UserTermDfgaApi.INSTANCE.uploadOpenUAPPTipsViewEvent(mContext);
    }

    /**
     * webView 初始化
     */
    private void initWebView(WebView webView, WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean bean) {

        WebSettings webSettings = webView.getSettings();
        //开启Js支持
        webSettings.setJavaScriptEnabled(true);
        //强制将字符调整为100%
        webSettings.setTextZoom(100);

        //重要 防止界面加载时 button跳转到浏览器
        webView.setWebViewClient(new MyWebViewClient());
        //初始tips
        mServiceTermsFormat = openHtmlTemplate(TIP_TEMPLATE_PATH);
        loadRequestData(webView, getBodySubString(mServiceTermsFormat, bean.getContentPart1()));
    }

    private void initDialogListener(View agreeButton, View disagreeButton, final WebView webView,
                                    final Dialog dialog, final WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean bean) {

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 means agree was clicked on the first text, and 2 means after the
                // shortened text was shown.
                int page = !isDisagree ? 1 : 2;
                UserTermDfgaApi.INSTANCE.uploadClickUAPPTipsAgreeButtonEvent(mContext, page);
                // The post's result is only logged. The caller is told agree without waiting for
                // it.
                doPostAgree();
                saveAgree();
                // Dismissing after saveAgree means mAgree is already true when the dismiss
                // listener runs.
                dialog.dismiss();
            }
        });

        //这里有2个逻辑 不同意 显示缩短的弹窗文案  二次不同意则 关闭弹窗直接提示确保
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int page;
                // First disagree keeps the dialog open and loads part 2 into the same template.
                if (!isDisagree) {
                    isDisagree = true;
                    page = 1;
                    UserTermDfgaApi.INSTANCE.uploadOpenSecondUAPPTipsViewEvent(mContext);
                    loadRequestData(webView, getBodySubString(mServiceTermsFormat, bean.getContentPart2()));
                } else {
                    page = 2;
                    // Second disagree dismisses; the listener then reports disagree.
                    dialog.dismiss();
                }
                UserTermDfgaApi.INSTANCE.uploadClickUAPPTipsDisagreeButtonEvent(mContext, page);
            }
        });
    }

    private void loadRequestData(WebView webView, String html) {
        // A null html leaves the WebView content unchanged.
        if (html != null) {
            webView.loadData(html, "text/html", "UTF-8");
        }
    }

    private String getBodySubString(String content, String bodyContent) {
        //组装html
        String htmlContent = String.format(content, Html.fromHtml(bodyContent).toString());
        return fixContent(htmlContent);
    }

    /*修复弹窗内容*/
    private String fixContent(String content) {
        // Empty input yields an empty string.
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        try {
            String plain = "=http://";
            String encoded = URLEncoder.encode(plain, "utf-8");
            content = content.replaceAll(plain, encoded);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Success, failure and error are all only logged; none of them changes the consent state.
     */
    private void doPostAgree() {
        AgreeTipTask task = AgreeTipTask.newTask((Activity) mContext, mAppId, mAppKey, mChannelId, new TipIResponseCallback<TipResponseCommon>() {
            @Override
            public void onSuccess(TipResponseCommon result) {
                LogUtil.d(TAG, "doPostAgree onSuccess");
            }

            @Override
            public void onFail(int status, String message) {
                LogUtil.d(TAG, "doPostAgree onFail code: " + status + ", message: " + message);
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.d(TAG, "doPostAgree onFail code: " + code + ", message: " + message);
            }
        });
        task.execute();
    }

    /**
     * cache is passed to WebViewDialog.setData: the protocol list opens with false, and linked
     * pages open with true.
     */
    private void openUrlOnWebView(String url, boolean cache) {
        WebViewDialog dialog = new WebViewDialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setData(url, cache);
        dialog.show();
    }

    /**
     * 弹窗view中，使用webview 当控件加载网页时，我们可以选择直接加载网页的url，也可以选择直接获取页面的html数据
     * 然后调用loadData方法加载，这里会再扩展一层，将数据根据特定的格式替换掉一部分内容（在特定的地方拼加一些文案）
     * 我们可以先保留一份模板，内容是确定的，要插入内容的地方用预留的变量替换掉
     * 在使用时先读取模板内容，然后根据参数编译替换变量
     */
    private String openHtmlTemplate(String assetPath) {
        // Returns null when the asset cannot be opened or read. The stream is closed in finally
        // either way.
        InputStream in = null;
        try {
            in = mContext.getAssets().open(assetPath);

            byte[] buffer = new byte[in.available()];
            in.read(buffer);

            return EncodingUtils.getString(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private class MyWebViewClient extends BaseWebViewClient {

        @Override
        public boolean urlIntercept(WebView view, String url) {
            LogUtil.v(TAG, "url:" + url);
            if (url.contains("contract.html")) {
                LogUtil.v(TAG, "?contract:" + url);
                openUrlOnWebView(url, true);
                UserTermDfgaApi.INSTANCE.uploadOpenUAPPTipsSubpageViewEvent(mContext, url);
            } else if (url.contains("privacy.html")) {
                LogUtil.v(TAG, "?privacy:" + url);
                openUrlOnWebView(url, true);
                UserTermDfgaApi.INSTANCE.uploadOpenUAPPTipsSubpageViewEvent(mContext, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String script = "javascript:window.java_obj.showDescription" +
                    "(document.querySelector('meta[name=\"disagreeAlert\"]').getAttribute('content'));";
            view.loadUrl(script);
        }
    }
}
