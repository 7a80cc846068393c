/*
 * Stand-in for the channel SDK's (OneSDK) advanced API (outside code): optional channel functions
 * called by name.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

public interface IOneSDKAPIAdvanced {
    boolean onesdkCommonIsSupportFunction(String functionName);

    void onesdkCommonCallFunction(String functionName, OneSDKParam param, IOneSDKListener listener);
}
