/*
 * Holds the window fields that FloatViewGroup fills and FloatView reads directly: the window
 * manager, the root view, three icon views, the layout params and the screen size. initContext
 * reads the screen size once from the display metrics, and screenWidth and screenHeight keep those
 * values until it is called again.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Base of FloatViewGroup: the windows of the float, the screen size and the float they serve.
 */
public abstract class MainHandler {

    protected Context context;
    protected WindowManager windowManager;
    protected RelativeLayout rootView;
    protected View floatViewBg1;
    protected View floatViewBg2;
    protected View floatViewBg3;
    protected WindowManager.LayoutParams layoutParams;
    protected int screenWidth;
    protected int screenHeight;
    protected FloatView abstractFloatView;

    public MainHandler(FloatView abstractFloatView) {
        this.abstractFloatView = abstractFloatView;
    }

    protected void initContext(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Wakes the float: an inactive icon becomes active at its edge again.
     */
    protected void refreshState() {
        // Goes through setState, so the icon docks again at its current row, returns to full
        // strength and restarts the dimming timer.
        abstractFloatView.setState(abstractFloatView.getAdsorbState());
    }

    public abstract void updateLayout();

    public abstract boolean isViewAttached();

    public abstract ViewGroup getRootView();
}
