/*
 * Read-only bean with just the thread title.
 */
package com.evdavan.sdk.bean;

/** A forum thread in a user's themes or collections. */
public class ForumTopic {
    private String title;

    public String getTitle() {
        return title;
    }
}
