/*
 * Shows a forum profile page for either the logged-in account or another user, such as a friend
 * passed in the arguments. onInitData settles which user id to show. onInitView inflates and
 * injects the views and wires the buttons, and onInitViewData fills the static labels. onResume
 * then fills the page in two independent streams. Forum details come from the UserInfoStore cache
 * or from UserInfoTask, and go through bindUserInfo. Identity, source and games come from the
 * account, the friend, or FriendLoadTask, and go through bindAccount or bindFriend. Both streams
 * write the shared fields userId, friend, userInfo, creditItems, games and friendSource, which the
 * views are bound from.
 */
package com.evdavan.sdk.ui.forum;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.CreditItem;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.bean.UserInfo;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.UserInfoStore;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.image.ImageLoader;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpAsyncTask;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.ui.adapter.GameAdapter;
import com.evdavan.sdk.ui.view.CustomHorizontalView;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForumInfoFragment extends BaseFragment {

    @ViewId(name = "game_layout", type = "id")
    private View gameLayout;
    @ViewId(name = "lib_forum_name", type = "id")
    private TextView nameText;
    @ViewId(name = "lib_forum_usergroup", type = "id")
    private TextView userGroupText;
    @ViewId(name = "lib_forum_register_time", type = "id")
    private TextView registerTimeText;
    @ViewId(name = "lib_forum_online_time", type = "id")
    private TextView onlineTimeText;
    @ViewId(name = "lib_forum_lastvisit_time", type = "id")
    private TextView lastVisitTimeText;
    @ViewId(name = "lib_forum_lastpublish_time", type = "id")
    private TextView lastPublishTimeText;
    @ViewId(name = "lib_my_collection", type = "id")
    private TextView myCollectionText;
    @ViewId(name = "lib_my_theme", type = "id")
    private TextView myThemeText;
    @ViewId(name = "lib_send_message", type = "id")
    private TextView sendMessageText;
    @ViewId(name = "lib_recent_play_game_layout", type = "id")
    private CustomHorizontalView recentPlayGameLayout;
    private GameAdapter gameAdapter;
    @ViewId(name = "lib_credit_list", type = "id")
    private ListView creditList;
    @ViewId(name = "lib_forum_person_avatar", type = "id")
    private ImageView personAvatar;
    /**
     * Games shown in the horizontal list. They stay null until an account or friend is bound, and
     * updateGameList hides the whole section while they are null or empty.
     */
    private List<Game> games;
    private UserInfo userInfo;
    /**
     * Id of the profile being shown. It is compared against the current account's id to tell "my
     * own page" from someone else's.
     */
    private long userId;
    Friend friend;
    private Account account;
    @ViewId(name = "lib_personal_layout", type = "id")
    private LinearLayout personalLayout;
    private ArrayList<CreditItem> creditItems;
    /**
     * How the friend was found. -1 means no source row is shown.
     */
    private int friendSource = -1;
    @ViewId(name = "source_layout", type = "id")
    private View sourceLayout;
    @ViewId(name = "source_msg", type = "id")
    private TextView sourceMsgText;
    @ViewId(name = "source_mark", type = "id")
    private ImageView sourceMarkImage;
    private ScrollView scrollView;

    @ViewId(name = "lib_recent_play_game_textview", type = "id")
    private TextView recentPlayGameText;
    @ViewId(name = "lib_forum_information", type = "id")
    private TextView informationText;
    @ViewId(name = "lib_forum_user_group_tag", type = "id")
    private TextView userGroupTagText;
    @ViewId(name = "lib_forum_register_time_tag", type = "id")
    private TextView registerTimeTagText;
    @ViewId(name = "lib_forum_online_time_tag", type = "id")
    private TextView onlineTimeTagText;
    @ViewId(name = "lib_forum_lastvisit_time_tag", type = "id")
    private TextView lastVisitTimeTagText;
    @ViewId(name = "lib_forum_lastpublish_time_tag", type = "id")
    private TextView lastPublishTimeTagText;

    @Override
    protected void onInitData() {
        // A friend in the arguments wins over "uid": with uid 5 and a friend whose id is 9, userId
        // ends up as 9.
        if (getArguments() != null) {
            userId = getArguments().getLong("uid");
            if (getArguments().containsKey("friendSource")) {
                friendSource = getArguments().getInt("friendSource");
            }
            if (getArguments().containsKey("friend")) {
                friend = getArguments().getParcelable("friend");
                if (friend != null) {
                    userId = friend.getUserId();
                }
            }
        }
        account = mCorePlatform.getAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("ForumInfoFragment_1"));
    }

    @Override
    protected View onInitView(View parent) {
        scrollView = (ScrollView) mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_forum_info"), null);
        ViewInjector.inject(this,scrollView);

        // games is still unset here, so this call hides the game section until data is bound.
        updateGameList();
        // Collections and themes belong only to the viewer's own page, so the personal links are
        // hidden for other users. With no account at all they stay visible.
        if (account != null && userId != account.getUserId()) {
            personalLayout.setVisibility(View.GONE);
        }
        updateSendButton();

        myCollectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                switchFragment(MyCollectionFragment.class, null);
            }
        });
        myThemeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                switchFragment(MyThemeFragment.class, null);
            }
        });
        sendMessageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Logs a statistics event with type "2" before acting. The chat is opened only if
                // a friend object is known, so the tap does nothing else when there is no friend.
                HashMap<String, String> map = ResourceUtil.getBaseParams(mContext);
                map.put("type", "2");
                StatisticsAgent.getInstance();
                StatisticsAgent.onEvent(mContext, "sendMessage", map);
                if (friend != null) {
                    startActivity(ActivityContainer.getChatIntent(mContext, "" + friend.getUserId(), friend.getNickName()));
                }
            }
        });
        scrollToTop(scrollView);
        return scrollView;
    }

    @Override
    protected void onInitViewData() {
        userGroupTagText.setText(getResString("lib_user_group"));
        sendMessageText.setText(getResString("lib_send_message"));
        recentPlayGameText.setText(getResString("lib_recent_play_game"));
        informationText.setText(getResString("lib_forum_information"));
        myCollectionText.setText(getResString("lib_my_collections"));
        myThemeText.setText(getResString("lib_my_themes"));

        registerTimeTagText.setText(getResString("lib_register_time"));
        onlineTimeTagText.setText(getResString("lib_online_time"));
        lastVisitTimeTagText.setText(getResString("lib_last_visit"));
        lastPublishTimeTagText.setText(getResString("lib_last_publish"));
    }

    /**
     * The send button is only for another user's page. INVISIBLE rather than GONE keeps its space
     * in the layout.
     */
    private void updateSendButton() {
        if ((account != null) && (userId != account.getUserId())) {
            sendMessageText.setVisibility(View.VISIBLE);
            adjustTitleWidth();
        } else {
            sendMessageText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rechecked after rotation because adjustTitleWidth depends on the current screen width.
        updateSendButton();
    }

    private void adjustTitleWidth() {
        // Leaves 180dp of the screen width for the rest of the row. For example, if 180dp is 540px
        // on a 1080px-wide screen, the name and source texts are capped at 540px.
        int maxWidth = getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(mContext, 180);
        nameText.setMaxWidth(maxWidth);
        sourceMsgText.setMaxWidth(maxWidth);
    }

    @Override
    public void onResume() {
        super.onResume();
        Account acc = mCorePlatform.getAccount(mContext);
        // Without a logged-in account nothing is loaded or bound.
        if (acc == null) {
            return;
        }

        // Only the viewer's own details are cached in UserInfoStore. Another user's details are
        // fetched on the first resume and then reused from the userInfo field on later resumes.
        if (userInfo == null) {
            if (userId != acc.getUserId()) {
                loadUserInfo();
            } else {
                userInfo = UserInfoStore.getInstance().getUserInfo();
                if (userInfo == null) {
                    loadUserInfo();
                } else {
                    // creditItems must be set before bindUserInfo, because the CreditAdapter it
                    // creates reads this list directly.
                    creditItems = userInfo.getCreditList();
                    bindUserInfo();
                }
            }
        } else {
            creditItems = userInfo.getCreditList();
            bindUserInfo();
        }

        // A friend object that turns out to be the viewer is shown from the account instead, and
        // no friend request is made.
        if (friend != null) {
            if (friend.getUserId() == acc.getUserId()) {
                bindAccount(acc);
                return;
            }
            bindFriend();
        } else {
            // On the own page the account is bound right away; FriendLoadTask can then rebind it
            // with fresher data.
            if (userId == acc.getUserId()) {
                bindAccount(acc);
            }
            // Without a usable network, a page opened by user id alone keeps whatever the account
            // and user-info bindings showed.
            if (NetworkUtil2.getInstance(mContext).isNetworkAvailable(false)) {
                new FriendLoadTask(acc, userId, (byte) 0).execute();
                return;
            }
        }

    }

    private void bindAccount(Account currentAccount) {
        // Resetting the source to -1 hides the source row, so updateSourceView never reads friend
        // on this path.
        friendSource = -1;
        if (!TextUtils.isEmpty(currentAccount.getAvatar())) {
            ImageLoader.getInstance(mContext).displayImage(personAvatar, currentAccount.getAvatar());
        }
        nameText.setText(currentAccount.getNick());
        updateSourceView();
        games = currentAccount.getUserGames();
        updateGameList();
    }

    private void bindFriend() {
        friendSource = friend.getSource();
        // Keeps userId in step with the friend that was just bound, which may have come back from
        // FriendLoadTask.
        userId = friend.getUserId();
        if (!TextUtils.isEmpty(friend.getAvatarUrl())) {
            ImageLoader.getInstance(mContext).displayImage(personAvatar, friend.getAvatarUrl());
        }
        nameText.setText(friend.getNickName());

        updateSourceView();

        games = friend.getUserGames();
        updateGameList();
    }

    private void updateSourceView() {
        // Each source value picks an icon by drawable name: 0, then 1 or 2 together, 3, 4, and
        // everything else falls back to the game-source icon. Only this branch reads friend, so
        // friendSource must be -1 whenever friend is null.
        if (friendSource == -1) {
            sourceLayout.setVisibility(View.GONE);
        } else {
            sourceLayout.setVisibility(View.VISIBLE);
            switch (friendSource) {
                case 0: {
                    sourceMarkImage.setImageResource(getResDrawableId("lib_nickname"));
                    break;
                }
                case 1:
                case 2: {
                    sourceMarkImage.setImageResource(getResDrawableId("lib_mail_list_normal"));
                    break;
                }
                case 3: {
                    sourceMarkImage.setImageResource(getResDrawableId("lib_address_book"));
                    break;
                }
                case 4: {
                    sourceMarkImage.setImageResource(getResDrawableId("lib_weibo_logo_normal"));
                    break;
                }
                default: {
                    sourceMarkImage.setImageResource(getResDrawableId("lib_source_from_game"));
                    break;
                }
            }
            sourceMsgText.setText(friend.getSourceMessage());
        }
    }

    private void updateGameList() {
        if ((games == null) || games.isEmpty()) {
            gameLayout.setVisibility(View.GONE);
        } else {
            gameLayout.setVisibility(View.VISIBLE);
            // A new adapter is built on every call, so the list always reflects the games field at
            // that moment.
            gameAdapter = new GameAdapter(getActivity(), games);
            recentPlayGameLayout.setAdapter(gameAdapter);
            recentPlayGameLayout.refreshLayout(false);
        }
    }

    private void bindUserInfo() {
        // Network callbacks can arrive after the fragment has left its activity; the getActivity
        // check skips binding in that case.
        if (getActivity() != null) {
            if (userInfo != null) {
                creditList.setVisibility(View.VISIBLE);
                nameText.setText(userInfo.getUserName());
                userGroupText.setText(userInfo.getUserGroup());
                lastPublishTimeText.setText(userInfo.getLastPublishTime());
                lastVisitTimeText.setText(userInfo.getLastVisitTime());
                // The online time is inserted into a format string taken from resources.
                onlineTimeText.setText(String.format(getResString("ForumInfoFragment_3"), userInfo.getOnlineTime()));
                registerTimeText.setText(userInfo.getRegisterTime());
                creditList.setAdapter(new CreditAdapter((byte) 0));
                scrollToTop(scrollView);
            } else {
                creditList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike FriendLoadTask, this checks only isConnected. When offline the forum details simply
     * stay unbound.
     */
    private void loadUserInfo() {
        if (NetworkUtil2.getInstance(mContext).isConnected()) {
            new UserInfoTask((byte) 0).execute();
        }
    }

    /**
     * Lists creditItems straight from the fragment's field, so the list must be assigned before
     * this adapter is attached. The byte constructor only delegates to the private one.
     */
    private final class CreditAdapter extends BaseAdapter {

        private CreditAdapter() {
        }

        CreditAdapter(byte i) {
            this();
        }

        @Override
        public final int getCount() {
            return creditItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return creditItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard view recycling: a new row is inflated once, its two text views are cached
            // in a ViewHolder tag, and recycled rows reuse them.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(getResId("lib_credit_list_item", "layout"), null);
                holder = new ViewHolder();
                holder.creditName = (TextView) convertView.findViewById(getResId("lib_credit_name", "id"));
                holder.creditPoints = (TextView) convertView.findViewById(getResId("lib_forum_credit", "id"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CreditItem credit = creditItems.get(position);
            holder.creditName.setText(credit.getName());
            holder.creditPoints.setText(Integer.toString(credit.getValue()));
            return convertView;
        }

        final class ViewHolder {

            private TextView creditName;
            private TextView creditPoints;
        }
    }

    private final class UserInfoTask extends BaseHttpTask {

        private UserInfoTask() {
            // Uses the two-argument base constructor, so a loading dialog with this message is
            // shown while connected.
            super(mContext, ForumInfoFragment.this.getResString("ForumInfoFragment_4"));
        }

        UserInfoTask(byte b) {
            this();
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // Reads the fragment's userId at run time. If bindFriend changes it first, the new id
            // is the one requested.
            return (new AccountApi(mContext)).getForumUserInfo(userId);
        }

        @Override
        protected final void onSuccess(ApiResponse response) {
            userInfo = (UserInfo) response.getData();
            if (userInfo != null) {
                Account account = mCorePlatform.getAccount(mContext);
                // Fetched details go into UserInfoStore only for the viewer's own page, which is
                // what lets onResume read them back later without a request.
                if ((account != null) && (userId == account.getUserId())) {
                    UserInfoStore.getInstance().saveUserInfo(userInfo);
                }
                creditItems = userInfo.getCreditList();
                bindUserInfo();
            }
        }
    }

    private final class FriendLoadTask extends BaseHttpAsyncTask {

        /**
         * Own copies of the account and id passed in at creation. The userId field here shadows
         * the fragment's field of the same name.
         */
        private Account account;
        private long userId;

        private FriendLoadTask(Account account, long userId) {
            // Runs with an empty message and no loading dialog.
            super(mContext, "", false);
            this.account = account;
            this.userId = userId;
        }

        FriendLoadTask(Account account, long userId, byte b) {
            this(account, userId);
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return (new AccountApi(mContext)).getFriendInfo(account, userId);
        }

        @Override
        protected final void onFailure(ApiResult<?> result) {
            // On failure, the name falls back to the forum user name only on another user's page
            // and only if those details have already loaded.
            if ((userInfo != null) && (account != null) && (ForumInfoFragment.this.userId != account.getUserId())) {
                nameText.setText(userInfo.getUserName());
            }
            updateGameList();
        }

        @Override
        protected final void onSuccess(ApiResult<?> result) {
            // The returned friend replaces the fragment's friend, so the send button and later
            // binds use it.
            friend = (Friend) result.getData();
            if (friend != null) {
                bindFriend();
                // When the loaded profile is the viewer's own, its game list is copied into the
                // account, saved, and set as the current account, so later bindAccount calls show
                // the same games.
                if ((account != null) && (friend.getUserId() == account.getUserId())) {
                    account.setUserGames(friend.getUserGames());
                    AccountManager.getInstance();
                    AccountManager.saveAccount(mContext, account);
                    AccountManager.getInstance().setCurrentAccount(account);
                }
            }
        }
    }
}
