/*
 * Shows a single URL in a full-screen dialog with its own navigation bar. Callers call setData and
 * then show. Dialog runs onCreate on the first show, which inflates the layout by resource name,
 * wires the buttons, configures the WebView and loads mUrl. The two clients then keep the progress
 * bar, the title, the back and forward enabled state and the retry view in step with the page. A
 * failed main-page load is also reported through UserTermDfgaApi.
 */
package com.brimemex.userterm.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimemex.userterm.Constant;
import com.brimemex.userterm.UserTermDfgaApi;

/**
 * Shows one web page (a contract, the privacy policy, the protocol list) full screen, with a
 * back/forward/refresh bar and a retry view when the page fails to load. The content is set in
 * onCreate, so requestWindowFeature may still be called after the constructor.
 */
public class WebViewDialog extends Dialog {

    /**
     * Read only in onCreate, so setData must come before the first show; calling it later does not
     * reload the page.
     */
    private String mUrl;
    private boolean mCache;

    private WebView mWebView;
    private TextView mTitleText;
    private ProgressBar mProgressBar;
    private View mNetErrorLayout;
    private View mGoBack;
    private View mGoForward;

    public WebViewDialog(Context context) {
        super(context);
    }

    /**
     * @param url   the page to show
     * @param cache true to let the WebView use its cache, false to always load from the network
     */
    public void setData(String url, boolean cache) {
        mUrl = url;
        mCache = cache;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Constant.getResId(getContext(), "lib_tip_fragment_webview", "layout"));
        Window window = getWindow();
        if (window != null) {
            // Stretches the dialog window to fill the screen; if there is no window, the default
            // size stays.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        mWebView = (WebView) findViewById(getId("lib_tip_webview"));
        mTitleText = (TextView) findViewById(getId("lib_tip_webview_title"));
        mProgressBar = (ProgressBar) findViewById(getId("lib_tip_webview_progressbar"));
        mNetErrorLayout = findViewById(getId("Lib_tip_net_error_layout"));
        mGoBack = findViewById(getId("lib_go_back"));
        mGoForward = findViewById(getId("lib_go_forward"));

        // The title-bar back button closes the dialog; page history is handled by mGoBack below.
        findViewById(getId("lib_tip_webview_goback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Hides the error view before reloading; if the reload fails again, onReceivedError shows
        // it again.
        findViewById(getId("Lib_tip_net_error_try_again")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNetErrorLayout.setVisibility(View.GONE);
                mWebView.reload();
            }
        });
        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps taps harmless when there is no history, even before
                // onPageFinished has disabled the button.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        mGoForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });
        findViewById(getId("lib_refresh")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        // Settings and clients must be in place before loadUrl, or the first load would ignore the
        // cache mode and skip the progress and error handling.
        initWebView();
        mWebView.loadUrl(mUrl);
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Fixes page text zoom at 100 percent.
        webSettings.setTextZoom(100);
        // LOAD_NO_CACHE fetches every resource from the network and ignores cached copies;
        // LOAD_DEFAULT uses the cache under normal HTTP rules.
        webSettings.setCacheMode(mCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);

        // Links inside the page stay in this dialog.
        mWebView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean urlIntercept(WebView view, String url) {
                // Returning false lets the WebView load every link itself, so navigation builds
                // the history that the back and forward buttons use.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                // Updates after every finished page so the buttons match the history at that
                // point.
                mGoBack.setEnabled(view.canGoBack());
                mGoForward.setEnabled(view.canGoForward());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Called for the main page only; the retry view covers the error page.
                mNetErrorLayout.setVisibility(View.VISIBLE);
                // Each failure is reported, including failures after a retry tap, with the URL
                // that failed.
                UserTermDfgaApi.INSTANCE.uploadOpenUAPPTipsSubpageErrorEvent(getContext(), failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100.
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The header shows the page's own title and is replaced on each navigation.
                mTitleText.setText(title);
            }
        });
    }

    /**
     * Resolves a view id by name through Constant.getResId with the "id" type.
     */
    private int getId(String name) {
        return Constant.getResId(getContext(), name, "id");
    }
}
