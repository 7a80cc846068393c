/*
 * Keeps a conversation that exists only in this fragment: onInitData reads the nick argument,
 * onInitTitle puts it in the title bar, and onInitView binds an in-memory list of strings to the
 * list view. Each sent text is appended to that list and shown as a new row, and the list is lost
 * with the fragment instance.
 */
package com.evdavan.sdk.ui.forum;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.util.ViewInjector;
import com.evdavan.sdk.ui.BaseFragment;

import java.util.ArrayList;

/**
 * The message page with another user (arguments "uid" and "nick"): the title names the user, and
 * each message written is added to the conversation shown. No server call carries messages.
 */
public class ChatFragment extends BaseFragment {

    @ViewId(name = "lib_chat_list", type = "id")
    private ListView messageList;
    @ViewId(name = "lib_chat_input", type = "id")
    private EditText inputEdit;
    @ViewId(name = "lib_chat_send", type = "id")
    private Button sendButton;

    /**
     * Starts empty, so the title shows an empty string rather than null when there are no
     * arguments or no "nick".
     */
    private String nick = "";
    /**
     * The adapter reads this same list, so adding to it and then calling notifyDataSetChanged is
     * what makes a new row appear.
     */
    private final ArrayList<String> messages = new ArrayList<String>();

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            nick = getArguments().getString("nick", "");
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The title bar is always shown, whatever flag the caller passes.
        super.onInitTitle(true);
        mTitleLayout.setTitle(nick);
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_chat"), null);
        // The @ViewId fields are used right after this call, so it must run before them.
        ViewInjector.inject(this, view);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, messages);
        messageList.setAdapter(adapter);
        sendButton.setText(getResString("lib_chat_send"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns whitespace-only input such as "   " into an empty string, which
                // the check below ignores.
                String text = inputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    messages.add(text);
                    adapter.notifyDataSetChanged();
                    // The box is cleared only when a message was added; ignored blank input stays
                    // as typed.
                    inputEdit.setText("");
                }
            }
        });
        return view;
    }
}
