/*
 * Stand-in for the Weibo SDK's share sender (Weibo is an outside service). A post made with a
 * Weibo token is kept in {@link #POSTS}, which a run can read, and reported as shared; without a
 * token or text it fails.
 */
package com.sina.weibo.sdk.share;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WbShareHandler {

    /** Every post shared in this process, as "token: text". */
    public static final List<String> POSTS = new ArrayList<String>();

    public WbShareHandler(Context context) {
    }

    /**
     * Nothing reaches Weibo: the post is only added to POSTS, and the callback runs before this
     * method returns.
     */
    public void shareMessage(String token, String text, WbShareCallback callback) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(text)) {
            callback.onWbShareFail();
            return;
        }
        synchronized (POSTS) {
            POSTS.add(token + ": " + text);
        }
        callback.onWbShareSuccess();
    }
}
