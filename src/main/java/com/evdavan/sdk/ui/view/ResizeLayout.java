/*
 * A LinearLayout with no added behaviour; only the two-argument constructor exists, so it is made
 * by inflating layout XML.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the page size frames (lib_fragment_big/small/full/small_share): the title above the
 * page content.
 */
public class ResizeLayout extends LinearLayout {

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
