/*
 * Stand-in for the WeChat OpenSDK's web page object: the address a shared message opens.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
