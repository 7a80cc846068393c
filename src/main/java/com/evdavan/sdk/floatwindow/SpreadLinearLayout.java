/*
 * Reads the float type from FloatViewManager's current config at inflation, so a bar keeps the
 * orientation it had when inflated. Item clicks go through FloatViewManager to whichever float is
 * current.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The float's menu bar. Its items are the children tagged "..._item_tag"; a tap on one goes to
 * the float. Type 1 lays the menu out in a row, the other types in a column. The padding setters
 * let an int property animation slide the bar out of its side.
 */
public class SpreadLinearLayout extends LinearLayout implements View.OnClickListener {

    public SpreadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Type 1 gives a row; every other value, out-of-range ones included, gives a column.
        setOrientation(FloatViewManager.getInstance().getConfig().getFloatViewType() == 1 ? HORIZONTAL : VERTICAL);
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag();
            // Only direct children are checked, and only String tags ending in _item_tag get this
            // listener.
            if (tag instanceof String && ((String) tag).endsWith("_item_tag")) {
                getChildAt(i).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the child's own tag, such as community_item_tag, which FloatView matches to pick
        // the screen.
        FloatViewManager.getInstance().onMenuItemClick((String) v.getTag());
    }

    /**
     * The new-message mark of the bar.
     */
    public View getMessageView() {
        return findViewWithTag("message_tag");
    }

    public void setPaddingLeft(int paddingLeft) {
        // Sets one side and keeps the other three, so an animator can change just that side.
        setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int paddingRight) {
        setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom());
    }
}
