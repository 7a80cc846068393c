/*
 * Builds intents that open a given fragment class in this BaseActivity subclass, which adds no
 * behaviour of its own. BaseActivity reads the fragmentClazz extra and opens that page.
 * getChatIntent adds the uid and nick extras for the chat page.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.forum.ChatFragment;

/**
 * Generic host for SDK pages opened outside the login flow (web pages, forum, chat, terms).
 */
public class ActivityContainer extends BaseActivity {

    /**
     * The extras put on the returned intent reach the page as its arguments.
     */
    public static Intent createIntent(Context context, Class<? extends Fragment> clazz) {
        Intent intent = new Intent(context, ActivityContainer.class);
        // Stored as a Serializable extra and read back in BaseActivity.onInitData.
        intent.putExtra("fragmentClazz", clazz);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent getChatIntent(Context context, String uid, String nick) {
        Intent intent = createIntent(context, ChatFragment.class);
        // These extras become the chat page's arguments, because every extra of the intent is
        // handed to the first page.
        intent.putExtra("uid", uid);
        intent.putExtra("nick", nick);
        return intent;
    }
}
