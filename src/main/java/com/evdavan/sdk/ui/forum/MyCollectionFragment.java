/*
 * Lists forum thread titles for the signed-in account. onInitView inflates the list, and when an
 * account exists it starts a background task that calls loadTopics and fills the list in
 * onSuccess. Subclasses change only the title resource and the request, by overriding getTitleName
 * and loadTopics. Without an account no request is made, and the empty view stays.
 */
package com.evdavan.sdk.ui.forum;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.ForumTopic;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum threads the user collected, as the server lists them (MyThemeFragment lists the
 * user's own threads the same way).
 */
public class MyCollectionFragment extends BaseFragment {

    @ViewId(name = "lib_forum_topic_list", type = "id")
    private ListView topicList;
    @ViewId(name = "lib_forum_topic_empty", type = "id")
    private TextView emptyText;

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        // getTitleName returns a resource name, not text, and getResString turns that name into
        // the shown title.
        mTitleLayout.setTitle(getResString(getTitleName()));
    }

    protected String getTitleName() {
        return "lib_my_collections";
    }

    /**
     * Called from doInBackground, off the main thread, and only after the account was checked for
     * null.
     */
    protected ApiResult<List<ForumTopic>> loadTopics(AccountApi api, Account account) {
        return api.getCollections(account, account.getUserId());
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_forum_topics"), null);
        ViewInjector.inject(this, view);
        emptyText.setText(getResString("lib_forum_topic_empty"));
        // The empty view shows while the list has no adapter or no rows, so it covers no account,
        // a pending request and an empty result alike.
        topicList.setEmptyView(emptyText);
        final Account account = mCorePlatform.getAccount(mContext);
        if (account != null) {
            new BaseHttpAsyncTask(mContext, ResourceUtil.getString(mContext, "lib_loading_wait_msg")) {
                @Override
                protected Object doInBackground(Object[] params) {
                    return loadTopics(new AccountApi(mContext), account);
                }

                @Override
                protected void onSuccess(ApiResult<?> result) {
                    List<String> titles = new ArrayList<String>();
                    // Null data leaves the title list empty, so an adapter with no rows is set and
                    // the empty view shows.
                    if (result.getData() != null) {
                        for (Object topic : (List<?>) result.getData()) {
                            // Each element is cast to ForumTopic, and the titles keep the server's
                            // order.
                            titles.add(((ForumTopic) topic).getTitle());
                        }
                    }
                    // The result arrives later, when the fragment may already be detached and
                    // getActivity() null, so the adapter is set only while the fragment is still
                    // attached.
                    if (getActivity() != null) {
                        topicList.setAdapter(new ArrayAdapter<String>(mContext,
                                android.R.layout.simple_list_item_1, titles));
                    }
                }
            }.startTask();
        }
        return view;
    }
}
