/*
 * Shows a web page with JavaScript and DOM storage turned on, and a plain WebViewClient keeps
 * navigation inside the view. When the page asks for a file, the chrome client stores the page's
 * callback in filePathCallback and starts the chooser intent through the owning activity. The
 * activity must forward its onActivityResult here, which turns the returned intent into URIs and
 * answers the stored callback. At most one chooser request is pending at a time.
 */
package com.peldevik.sdk.plug.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The customer-service web page. Links open inside it; a file the page asks for is picked by
 * another activity, whose result the hosting activity passes on through onActivityResult.
 */
public class SlyxServiceView extends WebView {
    /**
     * Request code that marks the chooser's result; onActivityResult ignores any other code, so it
     * must not clash with the host activity's other request codes.
     */
    private static final int FILE_CHOOSER_REQUEST = 0x5e71;

    private Activity activity;
    /**
     * Set in onShowFileChooser and cleared once it has been answered or the chooser could not
     * start; null means no request is pending.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public SlyxServiceView(Activity activity, String url) {
        super(activity);
        this.activity = activity;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A new request while one is pending answers the old callback with null first, so
                // the earlier page request ends as cancelled instead of being left open.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                try {
                    SlyxServiceView.this.activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                } catch (ActivityNotFoundException e) {
                    // No activity can take the intent: returning false hands the request back to
                    // the WebView, so the callback must not stay stored here.
                    filePathCallback = null;
                    return false;
                }
                return true;
            }
        });
        loadUrl(url);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        // Cancel or a missing intent leaves result null, which the page sees as nothing chosen;
        // several picks arrive as ClipData and a single pick only through getData, e.g. a clip of
        // 3 items gives a 3-element array.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                result = new Uri[clip.getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = clip.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        filePathCallback.onReceiveValue(result);
        // Clearing after the answer makes a second result with the same code return early at the
        // first check.
        filePathCallback = null;
    }
}
