/*
 * Stand-in for the channel SDK's (OneSDK) result listener (outside code).
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

public interface IOneSDKListener {
    void onOneSDKListenerCallBack(int code, String data);
}
