/*
 * Shows the service terms in a WebView with Agree and Disagree buttons. onInitData reads the two
 * terms URLs from the arguments and an HTML template from assets. onInitView inflates the layout,
 * injects the buttons and calls onInitViewDataAndAction, which fills a template with its URL
 * through formatTerms and loads it. The first Disagree tap replaces the page with the second one,
 * and the next tap finishes the activity. Agree reports to the server in the background and runs
 * the platform completion callback without waiting for the reply. Links containing contract.html
 * or privacy.html open in a separate web view screen.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.TermsInfo;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;
import com.evdavan.sdk.ui.BaseWebViewClient;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.util.CharsetUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ViewInjector;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ServiceTermsFragment extends BaseWebViewCertainFragment {

    /**
     * False while the first page is shown; the first Disagree tap sets it, and both buttons report
     * page "1" or "2" from it.
     */
    private boolean disagreePageShown = false;

    @ViewId(name = "lib_serveTerms_disagreeButton", type = "id")
    protected Button disagreeButton;

    @ViewId(name = "lib_serveTerms_agreeButton", type = "id")
    protected Button agreeButton;

    /**
     * Asset HTML used as String.format templates for the two URLs; readAssetFile leaves them null
     * when the asset cannot be read.
     */
    private String serviceTermsContent;
    private String disagreeTermsContent;

    @Override
    protected void onInitData() {
        super.onInitData();
        setFragmentSize(BIG_FRAGMENT_DIALOG);
        if (getArguments() != null) {
            // Without arguments, or without a key, the URL stays null.
            serviceTermsUrl = getArguments().getString("sevice_terms_url", null);
            disagreeTermsUrl = getArguments().getString("sevice_terms_disagree_url", null);
        }
        serviceTermsContent = readAssetFile("kindlytips/lib_serviceTerms.html");
        disagreeTermsContent = readAssetFile("kindlytips/lib_serviceTerms.html");
    }

    private String serviceTermsUrl = null;
    private String disagreeTermsUrl = null;

    @Override
    protected void onInitTitle(boolean showTitle) {
        // Forces a visible title whatever the flag, hides the title's left arrow and shows the
        // divider line with showSolideLine.
        super.onInitTitle(true);
        hideTitleLeftArrow();
        showSolideLine();
        mTitleLayout.setTitle(getResString("lib_serve_terms_tips"));
    }


    @Override
    protected void onInitViewDataAndAction() {
        // Uses mServeTermsLayout and mWebView from the base class and the injected buttons, so it
        // must run after injection, as onInitView does.
        mServeTermsLayout.setVisibility(View.VISIBLE);
		/*
		 * 不弹出加载进度的对话框
		 */
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        HashMap<String,String> params = ResourceUtil.getBaseParams(mContext);
        params.put("result","success");
        StatisticsAgent.getInstance().onEvent(mContext,"openPPTipsView",params);
        // JavaScript is needed for the javascript: URL that TermsWebViewClient loads in
        // onPageFinished.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new TermsWebViewClient());
        // First page: the service template filled with serviceTermsUrl.
        loadTermsHtml(formatTerms(serviceTermsContent, serviceTermsUrl));

        disagreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page reported is the one the tap happened on: "1" when this tap loads the
                // second page, "2" when it finishes the activity; the event is sent after that
                // action.
                String currentPage;
                if (!disagreePageShown) {
                    currentPage = "1";
                    HashMap<String,String> params = ResourceUtil.getBaseParams(mContext);
                    params.put("result","success");
                    StatisticsAgent.getInstance().onEvent(mContext,"openSecondPPTipsView",params);
                    loadTermsHtml(formatTerms(disagreeTermsContent, disagreeTermsUrl));
                    disagreePageShown = true;
                } else {
                    currentPage = "2";
                    finishActivity();
                }
                HashMap<String,String> params = ResourceUtil.getBaseParams(mContext);
                params.put("page",currentPage);
                StatisticsAgent.getInstance().onEvent(mContext,"clickPPTipsDisagreeButton",params);
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String currentPage;
                if (!disagreePageShown) {
                    currentPage = "1";
                } else {
                    currentPage = "2";
                }

                HashMap<String,String> params = ResourceUtil.getBaseParams(mContext);
                params.put("page",currentPage);
                StatisticsAgent.getInstance().onEvent(mContext,"clickPPTipsAgreeButton",params);

                // The server call runs in the background and onPostExecute ignores its result, so
                // the completion callback and profile reset run at once. The cast on null selects
                // the TermsInfo overload of setProfile.
                new AgreeTermsTask(mContext).execute();
                CorePlatform.getInstance().runCompletionCallback();
                CorePlatform.getInstance().setProfile((TermsInfo) null);
            }
        });
    }

    private void loadTermsHtml(String html) {
        // A null page leaves the WebView showing what it had; otherwise the text is loaded as
        // text/html in UTF-8.
        if (html != null) {
            mWebView.loadData(html, "text/html", "UTF-8");
        }
    }

    @Override
    protected View onInitView(View view) {
        setBackgroundTransparent();

        View contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_webview_serve_terms"), null);
        ViewInjector.injectWithParent(this, contentView);
        onInitViewDataAndAction();
        return contentView;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Sizes the buffer from available(), reads once and decodes as UTF-8; any IOException yields
     * null, and the stream is closed in finally either way.
     */
    private String readAssetFile(String assetFileUrl) {
        InputStream inputStream = null;
        try {
            inputStream = mContext.getAssets().open(assetFileUrl);
            byte[] buffers = new byte[inputStream.available()];
            inputStream.read(buffers);
            return CharsetUtil.decode(buffers, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The template's format placeholder receives the URL after HTML entities are decoded, for
     * example "&amp;" becomes "&". The result then goes through encodeHttpPrefix.
     */
    public static String formatTerms(String termsTemplate, String termsUrl) {
        return encodeHttpPrefix(String.format(termsTemplate, Html.fromHtml(termsUrl).toString()));
    }

    // Encodes "=http://" so the links survive WebView.loadData
    private static String encodeHttpPrefix(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            return content.replaceAll("=http://", URLEncoder.encode("=http://", "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return content;
        }
    }

    /**
     * Plain AsyncTask with no progress message; onPostExecute only calls super, so the agreeTerms
     * result is discarded.
     */
    private final class AgreeTermsTask extends AsyncTask {

        private Context context;

        public AgreeTermsTask(Context context) {
            this.context = context;
        }

        @Override
        protected ApiResult doInBackground(Object... params) {
            AccountApi accountApi = new AccountApi(context);
            return accountApi.agreeTerms();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

    }

    private final class TermsWebViewClient extends BaseWebViewClient {
        protected TermsWebViewClient() {
            super(mContext);
        }

        @Override
        public boolean urlIntercept(WebView view, String url) {
            LogUtil2.debug("UserTermsFragment", "url:" + url);
            if (url.contains("contract.html")) {
                LogUtil2.debug("UserTermsFragment", "?contract:" + url);
                Intent intent = ActivityContainer.createIntent(mContext, GameSupportWebviewFragment.class);
                intent.putExtra("extra_webview_title", getResString("lib_serve_items"));
                intent.putExtra("extra_webview_type", 2);
                intent.putExtra("extra_url_to_load", url);
                intent.putExtra("extra_wether_show_refresh_button", false);
                intent.putExtra("extra_wether_show_next_previous_button", false);
                intent.putExtra("extra_wether_show_web_title", true);
                HashMap<String,String> params = ResourceUtil.getBaseParams(mContext);
                params.put("url",url);
                StatisticsAgent.getInstance().onEvent(mContext,"openPPTipsSubpageView",params);
                getActivity().startActivity(intent);
            } else if (url.contains("privacy.html")) {
                LogUtil2.debug("UserTermsFragment", "?privacy:" + url);
                Intent intent = ActivityContainer.createIntent(mContext, GameSupportWebviewFragment.class);
                intent.putExtra("extra_webview_title", getResString("lib_serve_items"));
                intent.putExtra("extra_webview_type", 2);
                intent.putExtra("extra_url_to_load", url);
                intent.putExtra("extra_wether_show_refresh_button", false);
                intent.putExtra("extra_wether_show_next_previous_button", false);
                intent.putExtra("extra_wether_show_web_title", true);
                HashMap<String,String> params = ResourceUtil.getBaseParams(mContext);
                params.put("url",url);
                StatisticsAgent.getInstance().onEvent(mContext,"openPPTipsSubpageView",params);
                getActivity().startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Passes the content attribute of the page's meta tag named disagreeAlert to
            // showDescription on the page object java_obj, which relies on JavaScript being
            // enabled earlier.
            view.loadUrl("javascript:window.java_obj.showDescription(document.querySelector('meta[name=\"disagreeAlert\"]').getAttribute('content'));");
        }
    }
}
