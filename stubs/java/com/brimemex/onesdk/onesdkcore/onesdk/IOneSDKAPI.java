/*
 * Stand-in for the channel SDK's (OneSDK) core API (outside code): the channel id and the
 * permission results handed on by the game.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

public interface IOneSDKAPI {
    int onesdkGetChannelId();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                    IOneSDKAPICallback.ICompleteCallback callback);
}
