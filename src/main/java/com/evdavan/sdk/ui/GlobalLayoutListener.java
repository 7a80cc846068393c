/*
 * One-shot layout listener for AuthCodeFragment. It waits until the code input and root view
 * exist, unregisters itself, then focuses the input and asks the fragment's InputMethodManager to
 * show the keyboard.
 */
package com.evdavan.sdk.ui;

import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Once the code page is laid out, puts the focus on the code input and opens the keyboard.
 */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final AuthCodeFragment fragment;

    GlobalLayoutListener(AuthCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // While either view is missing, the listener stays registered and tries again on the next
        // layout pass.
        if (fragment.verifyCodeView == null || fragment.mFragmentRootView == null) {
            return;
        }
        // Removed before focusing, so the layouts that focus and the keyboard cause do not run
        // this again.
        fragment.mFragmentRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (fragment.verifyCodeView.requestFocus() && fragment.mInputMethodManager != null) {
            fragment.mInputMethodManager.showSoftInput(fragment.verifyCodeView, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
