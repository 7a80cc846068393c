/*
 * Routes WebView link loading through one abstract decision method that subclasses implement.
 */
package com.brimemex.userterm.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands every link the page follows to urlIntercept, so a link never opens the browser unless
 * the subclass lets it.
 */
public abstract class BaseWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only this String overload is overridden, so every link decision made here goes through
        // urlIntercept.
        return urlIntercept(view, url);
    }

    /**
     * @return true if the link was handled here, false to load it in this WebView
     */
    public abstract boolean urlIntercept(WebView view, String url);
}
