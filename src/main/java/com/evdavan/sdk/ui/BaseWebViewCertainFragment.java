/*
 * Base for pages showing one web page. Subclasses get the WebView and the button bar bound by
 * resource name through @ViewId, and implement onInitViewDataAndAction to configure both and load
 * the page.
 */
package com.evdavan.sdk.ui;

import android.view.View;
import android.webkit.WebView;

import com.evdavan.sdk.annotation.ViewId;

/**
 * Base of an SDK page that shows one given web page in the layout's WebView ("lib_webview"), with
 * an optional button bar ("lib_serve_terms_layout").
 */
public abstract class BaseWebViewCertainFragment extends BaseFragment {

    @ViewId(name = "lib_webview", type = "id")
    protected WebView mWebView;
    @ViewId(name = "lib_serve_terms_layout", type = "id")
    protected View mServeTermsLayout;

    /**
     * Sets up the WebView and its buttons and loads the page; the subclass calls it once its views
     * are found.
     */
    protected abstract void onInitViewDataAndAction();
}
