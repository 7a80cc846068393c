/*
 * onInitData reads every setting from the arguments and applies the page size. onInitTitle shows
 * or hides the title, and onInitView builds the web view and the optional button bar. It then
 * calls onInitViewDataAndAction, which configures the view and loads the address. mWebView and
 * mServeTermsLayout are base-class fields assigned here; the buttons and back handling use them
 * afterwards.
 */
package com.evdavan.sdk.ui.game;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavan.sdk.ui.BaseWebViewCertainFragment;
import com.evdavan.sdk.ui.BaseWebViewClient;

/**
 * Shows a web page inside the SDK: the address "extra_url_to_load", the title
 * "extra_webview_title" (shown when "extra_wether_show_web_title"), the page size
 * "extra_webview_type" (a BaseFragment size flag, default big) and, when asked, the refresh and
 * previous/next buttons. Back goes back in the page's history first.
 */
public class GameSupportWebviewFragment extends BaseWebViewCertainFragment {

    private String mTitle;
    private String mUrl;
    private boolean mShowTitle;
    private boolean mShowRefresh;
    private boolean mShowNextPrevious;

    @Override
    protected void onInitData() {
        // An empty Bundle keeps the reads below valid with no arguments: the title and address are
        // then null, the title shows, the buttons are hidden and the page is big.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mTitle = args.getString("extra_webview_title");
        mUrl = args.getString("extra_url_to_load");
        mShowTitle = args.getBoolean("extra_wether_show_web_title", true);
        mShowRefresh = args.getBoolean("extra_wether_show_refresh_button", false);
        mShowNextPrevious = args.getBoolean("extra_wether_show_next_previous_button", false);
        setFragmentSize(args.getInt("extra_webview_type", BIG_FRAGMENT_DIALOG));
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The argument flag replaces the showTitle value passed in.
        super.onInitTitle(mShowTitle);
        // A null title leaves the title bar text as the base class set it.
        if (mTitle != null) {
            mTitleLayout.setTitle(mTitle);
        }
    }

    @Override
    protected View onInitView(View parent) {
        View contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_game_support_webview"), null);
        mWebView = (WebView) contentView.findViewById(getResViewId("lib_webview"));
        mServeTermsLayout = contentView.findViewById(getResViewId("lib_serve_terms_layout"));
        View refresh = contentView.findViewById(getResViewId("lib_webview_refresh"));
        View previous = contentView.findViewById(getResViewId("lib_webview_previous"));
        View next = contentView.findViewById(getResViewId("lib_webview_next"));
        refresh.setVisibility(mShowRefresh ? View.VISIBLE : View.GONE);
        previous.setVisibility(mShowNextPrevious ? View.VISIBLE : View.GONE);
        next.setVisibility(mShowNextPrevious ? View.VISIBLE : View.GONE);
        // The bar holding the buttons shows when at least one button does; with both flags false,
        // the whole bar is gone.
        mServeTermsLayout.setVisibility(mShowRefresh || mShowNextPrevious ? View.VISIBLE : View.GONE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page there is no history, so the button does nothing.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });
        // Called here because mWebView was only just assigned, and the settings and load below
        // need it.
        onInitViewDataAndAction();
        return contentView;
    }

    @Override
    protected void onInitViewDataAndAction() {
        // JavaScript and both clients are set before loadUrl, so the first page already loads with
        // them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new BaseWebViewClient(mContext));
        // With no address nothing is loaded, and the view stays blank.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's history first; only on the first page does it leave the fragment
        // through goBack.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            goBack();
        }
    }
}
