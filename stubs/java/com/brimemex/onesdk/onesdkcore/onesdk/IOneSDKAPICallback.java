/*
 * Stand-in for the channel SDK's (OneSDK) callbacks (outside code).
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

public interface IOneSDKAPICallback {
    interface ICompleteCallback {
        void onComplete();
    }
}
