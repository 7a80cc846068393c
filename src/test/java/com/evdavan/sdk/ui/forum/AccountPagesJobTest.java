/*
 * Exercises the account pages the game opens through EvdavanPlatform: the forum profile and its
 * subpages, phone binding and verification, Weibo and Weixin sharing, and payment. Each test seeds
 * the server through AccountEndpoints, logs in with the API and saves the account, then calls the
 * SDK. It reads the pages with SdkTesting.next() and page(). Values from receivers and callbacks
 * all go into heard, in arrival order, so one list shows the sequence of results.
 */
package com.evdavan.sdk.ui.forum;

import static com.evdavan.sdk.SdkTesting.next;
import static com.evdavan.sdk.SdkTesting.page;
import static com.evdavan.sdk.SdkTesting.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.pay.PayHelper;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkTesting;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.bind.BindFragment;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AccountEndpoints;
import testutil.Await;

/** The forum profile, phone binding, sharing and payment as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesJobTest {
    /**
     * Runs after each test so pending network work finishes and the float view is removed.
     */
    @After
    public void finish() {
        SdkTesting.finish();
    }

    private final EvdavanPlatform sdk = EvdavanPlatform.getInstance();
    /**
     * Collects broadcast parameters and callback codes in arrival order. Tests compare its
     * toString() against the full sequence.
     */
    private final List<Integer> heard = new ArrayList<>();
    private Activity game;

    @Before
    public void start() {
        // A new game Activity and a reset SDK come before every test, so each test's seeding
        // starts from an empty server.
        game = SdkTesting.start();
    }

    /** Logs an account in through the server and keeps it as LoginManager does. */
    private Account logIn(String name) {
        // Every seeded user in this class has the password "secret1", so only the login name
        // varies.
        Account account = new AccountApi(game).loginByPassword(name, "secret1").getData();
        AccountManager.saveAccount(game, account);
        return account;
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static List<String> rows(View root) {
        ListView list = view(root, "lib_forum_topic_list");
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet gives an empty result. Callers treat that as "not loaded" and
        // keep waiting.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    @Test
    public void ownProfileShowsForumInfoGamesCollectionsAndThemes() {
        long me = AccountEndpoints.addPhoneUser("13800000001", "secret1");
        AccountEndpoints.addUserGame(me, 7, "仙侠世界");
        AccountEndpoints.addTopic(me, "收藏的帖子", true);
        AccountEndpoints.addTopic(me, "我的主题", false);
        Account account = logIn("13800000001");

        sdk.startAccountHome(game);
        FragmentActivity host = next(game);
        View root = page(host).getView();
        // The profile loads over the network. A non-empty user group text is the sign that the
        // server's answer has been bound.
        Await.until(() -> text(root, "lib_forum_usergroup").length() > 0);
        assertEquals(account.getNick(), text(root, "lib_forum_name"));
        assertEquals("新手上路", text(root, "lib_forum_usergroup"));
        assertEquals(3, ((ListView) view(root, "lib_credit_list")).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(root, "game_layout").getVisibility());
        // On the user's own profile, the send-message button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(root, "lib_send_message").getVisibility());

        view(root, "lib_my_collection").performClick();
        // Each subpage replaces the top fragment in the same host. The wait covers both the switch
        // and the list loading.
        Await.until(() -> page(host) instanceof MyCollectionFragment && !rows(page(host).getView()).isEmpty());
        // The collection page lists only the topic seeded with true, and the theme page below
        // lists only the one seeded with false.
        assertEquals("[收藏的帖子]", rows(page(host).getView()).toString());
        view(root, "lib_my_theme").performClick();
        Await.until(() -> page(host) instanceof MyThemeFragment && !rows(page(host).getView()).isEmpty());
        assertEquals("[我的主题]", rows(page(host).getView()).toString());

        sdk.startAccountForum(game);
        assertTrue(page(next(game)) instanceof ForumInfoFragment);
    }

    @Test
    public void otherUsersProfileShowsTheFriendAndSendsAMessage() {
        long me = AccountEndpoints.addPhoneUser("13800000001", "secret1");
        long other = AccountEndpoints.addPhoneUser("13800000002", "secret1");
        AccountEndpoints.addFriend(me, other, 4, "微博好友");
        AccountEndpoints.addUserGame(other, 7, "仙侠世界");
        logIn("13800000001");

        // The profile of another user is opened directly with a uid extra, since the test does not
        // go through the SDK's entry call.
        Intent intent = ActivityContainer.createIntent(game, ForumInfoFragment.class).putExtra("uid", other);
        FragmentActivity host = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        View root = page(host).getView();
        Await.until(() -> text(root, "source_msg").length() > 0);
        assertEquals("微博好友", text(root, "source_msg"));
        // Another user's displayed name is a fixed prefix followed by their id.
        assertEquals("用户" + other, text(root, "lib_forum_name"));
        assertEquals(View.VISIBLE, view(root, "game_layout").getVisibility());
        assertEquals(View.GONE, view(root, "lib_personal_layout").getVisibility());

        view(root, "lib_send_message").performClick();
        FragmentActivity chat = next(host);
        assertTrue(page(chat) instanceof ChatFragment);
        // The chat page gets the uid as a String extra, even though the profile received it as a
        // long.
        assertEquals(String.valueOf(other), chat.getIntent().getStringExtra("uid"));
    }

    @Test
    public void bindPhoneThenVerifyIt() {
        AccountEndpoints.addEmailUser("player@mail.example", "secret1");
        logIn("player@mail.example");
        EvdavanPlatform.registerReceiver(game, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing parameter would record 0, which none of the expected values use.
                heard.add(intent.getIntExtra(EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY, 0));
            }
        }, new String[] {EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST});
        assertFalse(sdk.isHasBindCellphone(game));

        sdk.startBindOrChangeBindPhone(game);
        View bind = page(next(game)).getView();
        ((TextView) view(bind, "lib_bind_phone")).setText("1390000000");
        view(bind, "lib_bind_get_code").performClick();
        Await.until(() -> "手机号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        // The 10-digit number is refused with a toast, and the server is never asked for a code.
        assertNull(AccountEndpoints.lastCode("1390000000"));
        ((TextView) view(bind, "lib_bind_phone")).setText("13900000009");
        view(bind, "lib_bind_get_code").performClick();
        Await.until(() -> AccountEndpoints.lastCode("13900000009") != null);
        ((TextView) view(bind, "lib_bind_code")).setText(AccountEndpoints.lastCode("13900000009"));
        view(bind, "lib_bind_confirm").performClick();
        Await.until(() -> heard.size() == 1);
        assertEquals(Integer.valueOf(1), heard.get(0));
        assertTrue(sdk.isHasBindCellphone(game));

        sdk.verifyPhoneState(game);
        View verify = page(next(game)).getView();
        view(verify, "lib_bind_get_code").performClick();
        Await.until(() -> AccountEndpoints.lastCode("13900000009") != null);
        String code = AccountEndpoints.lastCode("13900000009");
        ((TextView) view(verify, "lib_bind_code")).setText(code.equals("000000") ? "111111" : "000000");
        view(verify, "lib_bind_confirm").performClick();
        Await.until(() -> heard.size() == 2);
        ((TextView) view(verify, "lib_bind_code")).setText(code);
        view(verify, "lib_bind_confirm").performClick();
        Await.until(() -> heard.size() == 3);
        // The order of values matters: bind reports 1, a failed verification 3, and a successful
        // one 2.
        assertEquals("[1, 3, 2]", heard.toString());
        // The newly bound phone works as a login name with the account's password.
        assertFalse(new AccountApi(game).loginByPassword("13900000009", "secret1").getData().isOversea());
    }

    @Test
    public void weiboBindsThenShares() {
        AccountEndpoints.addPhoneUser("13800000001", "secret1");
        logIn("13800000001");
        // Both posts carry this token, which shows they went out under the bound Weibo user.
        WbSdk.setStandInUser("wb-token");
        WbShareHandler.POSTS.clear();

        sdk.shareToSinaWeibo(game, "来玩", "https://game.example/", heard::add);
        FragmentActivity bind = next(game);
        // With no Weibo account bound yet, the first share opens the bind page instead of posting.
        assertTrue(page(bind) instanceof BindFragment);
        view(page(bind).getView(), "lib_bind_confirm").performClick();
        // Confirming the bind sends the pending share, and its callback gives 0.
        Await.until(() -> heard.size() == 1);
        // Once bound, the second share posts directly without opening a page. A null link leaves
        // the post as text only.
        sdk.shareToSinaWeibo(game, "再来", null, heard::add);
        assertEquals("[0, 0]", heard.toString());
        assertEquals("[wb-token: 来玩 https://game.example/, wb-token: 再来]", WbShareHandler.POSTS.toString());
    }

    @Test
    public void weixinSharesToTheChosenSceneAndThePickerOffersTheTargets() {
        WXAPIFactory.setStandIn(true, null);
        WXAPIFactory.SHARES.clear();
        sdk.initWeixin(game, "wx-app");
        sdk.shareToWeixinFriend(game, "来玩", "https://a.example/", "标题", "描述");
        // The friend share goes to scene 0 and the community share to scene 1.
        sdk.shareToWeixinCommunity(game, "来玩", "https://b.example/", "标题", "描述");

        sdk.openPickerToShare(game, "分享到", "https://c.example/", "标题", "描述", null, heard::add);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker offers three share targets.
        assertEquals(3, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(1);
        // Item 1 of the picker shares the picker's link to scene 1, after the two direct shares.
        assertEquals("[0: https://a.example/, 1: https://b.example/, 1: https://c.example/]",
                WXAPIFactory.SHARES.toString());
        // Only the picker share reports back through the callback, with 0.
        assertEquals("[0]", heard.toString());
    }

    @Test
    public void paymentIsHandedOverWhenLoggedInElseLoginComesFirst() {
        EvdavanOrder order = new EvdavanOrder();
        order.setOrderId("order-1");
        sdk.payment(game, order, heard::add);
        // When no one is logged in, payment starts the login host from the application context and
        // does not pass the order on.
        assertEquals(ActivityStartAccount.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PayHelper.orders().contains(order));

        AccountEndpoints.addPhoneUser("13800000001", "secret1");
        logIn("13800000001");
        sdk.payment(game, order, heard::add);
        Await.until(() -> !heard.isEmpty());
        // Once logged in, the order is handed to PayHelper, and the result code comes back
        // asynchronously.
        assertEquals("[" + PayHelper.RESULT_UNPAID + "]", heard.toString());
        assertTrue(PayHelper.orders().contains(order));
        // No new page opens; the login intent was already taken off the queue above.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
