/*
 * Stand-in for the web-activity SDK's JS action (outside code): the JSON a page sends,
 * {"funcname": name, "params": {...}}.
 */
package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfo {
    private final String mFuncname;
    final JSONObject mParams;

    public BaseInfo(String action) throws JSONException {
        JSONObject json = new JSONObject(action);
        mFuncname = json.getString("funcname");
        mParams = json.optJSONObject("params");
    }

    public String getFuncname() {
        return mFuncname;
    }
}
