/*
 * Stand-in for the web-activity SDK's custom event (outside code): the params of a "custom"
 * action, {"type": event name, "data": {...}}.
 */
package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomInfo {
    private final String mType;
    private final JSONObject mData;

    public CustomInfo(BaseInfo info) throws JSONException {
        if (info.mParams == null) {
            throw new JSONException("custom action without params");
        }
        mType = info.mParams.getString("type");
        mData = info.mParams.optJSONObject("data");
    }

    public String getmType() {
        return mType;
    }

    public JSONObject getData() {
        return mData;
    }
}
