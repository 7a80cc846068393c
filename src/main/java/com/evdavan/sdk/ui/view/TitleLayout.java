/*
 * Builds the title bar by inflating its own layout into itself and keeping its four children,
 * which are looked up by resource name at run time through ResourceUtil. Callers then set the
 * title text and width, and wire the return and close buttons. Passing a listener both attaches it
 * and decides whether that button shows.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceUtil;

/**
 * Page title bar: return button, title, optional close button and a line below.
 */
public class TitleLayout extends RelativeLayout {

    private TextView mReturnView;
    private TextView mTitleView;
    private TextView mCloseView;
    private View mSolidLine;

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the inflated views directly under this RelativeLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "lib_view_title_layout"), this, true);
        mReturnView = (TextView) findViewById(ResourceUtil.getViewId(context, "lib_title_return"));
        mTitleView = (TextView) findViewById(ResourceUtil.getViewId(context, "lib_title_text"));
        mCloseView = (TextView) findViewById(ResourceUtil.getViewId(context, "lib_title_close"));
        mSolidLine = findViewById(ResourceUtil.getViewId(context, "lib_title_solid_line"));
    }

    /**
     * A null listener hides the return button.
     */
    public void setReturnListener(View.OnClickListener listener) {
        mReturnView.setOnClickListener(listener);
        // Visibility follows the listener on each call, so setReturnListener(null) after a real
        // listener hides the button again.
        mReturnView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    /**
     * A null listener hides the close button.
     */
    public void setCloseListener(View.OnClickListener listener) {
        mCloseView.setOnClickListener(listener);
        mCloseView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitleMaxWidth(int px) {
        // The width is in pixels, not dp; a dp value must be converted first, for example with
        // DensityUtil.dip2px.
        mTitleView.setMaxWidth(px);
    }

    public void showSolideLine() {
        mSolidLine.setVisibility(View.VISIBLE);
    }

    public void hideSolideLine() {
        mSolidLine.setVisibility(View.GONE);
    }
}
