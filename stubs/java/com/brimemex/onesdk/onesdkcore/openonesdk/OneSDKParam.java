/*
 * Stand-in for the channel SDK's (OneSDK) call parameters (outside code): a map of named values.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

import java.util.HashMap;

public class OneSDKParam {
    private final HashMap<String, Object> mParams;

    public OneSDKParam(HashMap<String, Object> params) {
        mParams = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
    }

    public Object get(String name) {
        return mParams.get(name);
    }
}
