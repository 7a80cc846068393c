/*
 * Holds one float-view tip, set once in the constructor and exposed only through getters, so an
 * instance does not change after it is created.
 */
package com.evdavan.sdk.bean;

/** A tip shown beside the float view; type 8 is the login tip. */
public class FloatMessage {
    private int messageType;
    private String iconUrl;
    private String title;
    private String content;

    /**
     * Arguments are stored as given; a null icon, title or content is kept as null.
     */
    public FloatMessage(int messageType, String iconUrl, String title, String content) {
        this.messageType = messageType;
        this.iconUrl = iconUrl;
        this.title = title;
        this.content = content;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
