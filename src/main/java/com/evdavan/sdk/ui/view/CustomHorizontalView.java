/*
 * A scroll view holds one child, so a single horizontal LinearLayout carries the items. The row is
 * filled from the adapter only in refreshLayout; setAdapter alone changes nothing on screen.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row that scrolls and shows one view per adapter item.
 */
public class CustomHorizontalView extends HorizontalScrollView {

    private final LinearLayout mRow;
    private BaseAdapter mAdapter;

    public CustomHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Rebuilds the row from the adapter; scrollToStart goes back to the first item.
     */
    public void refreshLayout(boolean scrollToStart) {
        // Every call discards all views and asks the adapter again with a null convertView, so the
        // adapter must return a fresh view each time.
        mRow.removeAllViews();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mRow.addView(mAdapter.getView(i, null, mRow));
            }
        }
        if (scrollToStart) {
            scrollTo(0, 0);
        }
    }
}
