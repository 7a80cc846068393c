/*
 * Wraps a PopupWindow whose content is a ListView. The setters configure the list, and the show
 * methods go through toggle, which reads the stored width and height at each opening. setListView
 * replaces the list, so the background, adapter and click listener must be set after it.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down list under an anchor view. The show calls toggle: a second call hides it.
 */
public class HiddenPopUp {

    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private ListView mListView;
    private int mWidth;
    private int mHeight;

    public HiddenPopUp(Context context) {
        mContext = context;
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Focus, outside touch and a background together let a touch outside or the back key close
        // the popup. Older Android versions dismiss on outside touch only when a background
        // drawable is set.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListView = new ListView(context);
        mPopupWindow.setContentView(mListView);
    }

    /**
     * Uses the given layout, whose root is a ListView, as the list.
     */
    public void setListView(int layoutId) {
        // The new list replaces the old one; a background, adapter or listener set on the old list
        // does not carry over.
        mListView = (ListView) LayoutInflater.from(mContext).inflate(layoutId, null);
        mPopupWindow.setContentView(mListView);
    }

    public void setBackground(int drawableId) {
        mListView.setBackgroundResource(drawableId);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopupWindow.setOnDismissListener(listener);
    }

    /** 0 wraps the content. */
    public void setPopupWindowWidth(int width) {
        mWidth = width;
    }

    /** 0 wraps the content. */
    public void setPopupWindowHeight(int height) {
        mHeight = height;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void hidePopupWindow() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void showAndHide(View anchor) {
        toggle(anchor, 0, 0);
    }

    public void showAndHideInMiddle(View anchor) {
        showAndHideInMiddle(anchor, 0);
    }

    /**
     * Centred horizontally under the anchor, yOffset pixels below it.
     */
    public void showAndHideInMiddle(View anchor, int yOffset) {
        // The popup's width for centring is the set width, or the anchor's own width when the
        // width is 0.
        int width = mWidth > 0 ? mWidth : anchor.getWidth();
        // An anchor of 300 with width 200 gives an x offset of (300 - 200) / 2 = 50. With width 0
        // the offset is 0, while the popup wraps its content, so it is centred only when the
        // content is as wide as the anchor.
        toggle(anchor, (anchor.getWidth() - width) / 2, yOffset);
    }

    private void toggle(View anchor, int xOffset, int yOffset) {
        // A call while the popup is showing only closes it; the offsets are then ignored.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        }
        // The size is applied at each opening, so width and height set while the popup is showing
        // take effect only the next time it opens.
        mPopupWindow.setWidth(mWidth > 0 ? mWidth : ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(mHeight > 0 ? mHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }
}
