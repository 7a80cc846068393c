/*
 * Stand-in for the WeChat OpenSDK's request base (outside code).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
