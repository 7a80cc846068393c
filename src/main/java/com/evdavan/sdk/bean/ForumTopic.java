package com.evdavan.sdk.bean;

/** A forum thread in a user's themes or collections. */
public class ForumTopic {
    private long id;
    private String title;
    private String url;
    private long time;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }
}
