package com.evdavan.sdk.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evdavan.sdk.annotation.ViewId;

/**
 * Base of an SDK page that shows one given web page in the layout's WebView ("lib_webview"), with
 * an optional button bar ("lib_serve_terms_layout"). The page can hand a text to the app through
 * the JavaScript object java_obj: showDescription(text) keeps it in mDescription.
 */
public abstract class BaseWebViewCertainFragment extends BaseFragment {

    @ViewId(name = "lib_webview", type = "id")
    protected WebView mWebView;
    @ViewId(name = "lib_serve_terms_layout", type = "id")
    protected View mServeTermsLayout;

    protected String mDescription;

    /**
     * Sets up the WebView and its buttons and loads the page; the subclass calls it once its views
     * are found.
     */
    protected abstract void onInitViewDataAndAction();

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void onInitViewData() {
        super.onInitViewData();
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showDescription(String description) {
                mDescription = description;
            }
        }, "java_obj");
    }
}
