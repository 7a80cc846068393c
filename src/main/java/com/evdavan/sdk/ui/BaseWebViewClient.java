/*
 * WebView client whose link handling is one overridable hook. Subclasses override urlIntercept to
 * claim certain links, and shouldOverrideUrlLoading passes its answer straight to the WebView.
 */
package com.evdavan.sdk.ui;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK pages' web client: every link the page follows goes through urlIntercept, which by
 * default lets the page load it in the same WebView.
 */
public class BaseWebViewClient extends WebViewClient {

    public BaseWebViewClient(Context context) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the link itself; true stops that load.
        return urlIntercept(view, url);
    }

    /**
     * @return true if the link was handled here, false to load it in this WebView
     */
    public boolean urlIntercept(WebView view, String url) {
        return false;
    }
}
