/*
 * Adds a context-aware message lookup to the untyped account result.
 */
package com.evdavan.sdk.bean;

import android.content.Context;
import android.text.TextUtils;

/** The envelope of the forum calls (BaseHttpTask): an ApiResult whose message may fall back to a local string. */
public class ApiResponse extends ApiResult<Object> {

    /** The server message; without one, the network-error text for code -1. */
    public String getMessage(Context context) {
        // Example: code 5 with an empty message returns that message unchanged; only code -1 falls
        // through.
        if (!TextUtils.isEmpty(getMessage()) || getCode() != -1 || context == null) {
            return getMessage();
        }
        int id = context.getResources().getIdentifier("lib_login_network_error", "string", context.getPackageName());
        // A missing lib_login_network_error resource yields null.
        return id == 0 ? null : context.getString(id);
    }
}
