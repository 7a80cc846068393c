/*
 * release() does nothing, so calling it any number of times has no effect.
 */
package com.evdavan.sdk.ui.forum;

/**
 * Photo picking for forum pages. No page picks photos yet, so it holds nothing; BaseFragment
 * releases it when a page is destroyed.
 */
public class PhotoSelector {

    public void release() {
    }
}
