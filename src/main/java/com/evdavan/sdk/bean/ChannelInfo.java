/*
 * Plain bean for the channel id, name and type, with a getter and a setter for each and no checks;
 * unset numbers read as 0 and the name as null.
 */
package com.evdavan.sdk.bean;

/** The game's distribution channel. */
public class ChannelInfo {
    private int channelId;
    private String channelName;
    private int channelType;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }
}
