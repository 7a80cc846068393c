/*
 * Reuses MyCollectionFragment's list page unchanged. Only the title resource and the request
 * differ: the request is getThemes for the account's user id.
 */
package com.evdavan.sdk.ui.forum;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.ForumTopic;
import com.evdavan.sdk.net.AccountApi;

import java.util.List;

/**
 * The forum threads the user started, as the server lists them.
 */
public class MyThemeFragment extends MyCollectionFragment {

    @Override
    protected String getTitleName() {
        return "lib_my_themes";
    }

    @Override
    protected ApiResult<List<ForumTopic>> loadTopics(AccountApi api, Account account) {
        return api.getThemes(account, account.getUserId());
    }
}
