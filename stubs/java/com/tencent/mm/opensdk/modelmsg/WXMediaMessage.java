/*
 * Stand-in for the WeChat OpenSDK's shared message: a title, a description and one media object.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** What a message carries (a web page here). */
    public interface IMediaObject {
    }
}
