/*
 * Runs the SDK's login pages end to end in Robolectric. Each test starts a login from the game
 * activity, then finds views by resource name, types into them, clicks them and waits for the
 * expected toast, page or listener code. heard collects the codes the login listener receives, and
 * assertLoggedIn checks that list against the server's user id for an account key from
 * AccountEndpoints. Third-party logins depend on what the test sets on Tencent, WbSdk,
 * WXAPIFactory and SDKBase before clicking, and tearDown clears those settings again.
 */
package com.evdavan.sdk.ui.login;

import static com.evdavan.sdk.SdkTesting.next;
import static com.evdavan.sdk.SdkTesting.page;
import static com.evdavan.sdk.SdkTesting.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkTesting;
import com.evdavan.sdk.net.AccountApi;
import com.peldevik.pwrd.yttlj.android.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.WbSdk;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tortatix.sdk.core.open.SDKBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AccountEndpoints;
import testutil.Await;

/** Email login, forgotten and new passwords, QQ, Weibo, WeChat and platform login. */
@RunWith(RobolectricTestRunner.class)
public class LoginMoreJobTest {
    @After
    public void finish() {
        SdkTesting.finish();
    }

    private static final String EMAIL = "player@mail.example";
    private Activity game;
    /**
     * Every code the login listener receives, in order. The tests read 1 as a finished login, 3 as
     * leaving the login, and an empty list as no outcome yet.
     */
    private final List<Integer> heard = new ArrayList<>();

    @Before
    public void setUp() {
        game = SdkTesting.start();
    }

    @After
    public void tearDown() {
        // With these settings cleared, the QQ, Weibo and platform logins end as a user cancel and
        // WeChat counts as not installed, which is what the first click in each of those tests
        // expects.
        Tencent.setStandInUser(null, null);
        WbSdk.setStandInUser(null);
        WXAPIFactory.setStandIn(false, null);
        SDKBase.setAccount(null, null, null, null);
    }

    @Test
    public void emailLogin() {
        AccountEndpoints.addEmailUser(EMAIL, "secret1");
        FragmentActivity host = opened(slot(login(), "lib_evdavan_email"));
        assertTrue(page(host) instanceof EmailLoginFragment);
        type(host, "lib_email", EMAIL);
        type(host, "lib_password", "wrong1");
        click(host, "lib_login_button");
        // The refusal arrives later as a toast, so the test waits for it. heard stays empty
        // because a failed attempt reports nothing to the game.
        Await.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(heard.isEmpty());
        type(host, "lib_password", "secret1");
        click(host, "lib_login_button");
        assertLoggedIn(EMAIL);
        assertTrue(host.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetByEmailCode() {
        AccountEndpoints.addEmailUser(EMAIL, "secret1");
        FragmentActivity emailHost = opened(slot(login(), "lib_evdavan_email"));
        click(emailHost, "lib_forget_password");
        FragmentActivity host = next(emailHost);
        assertTrue(page(host) instanceof SendEmailOrPhoneFragment);
        // An address with no account is refused with a toast and the page stays open, so the
        // second try uses the same host.
        type(host, "lib_account", "nobody@mail.example");
        click(host, "lib_confirm");
        Await.until(() -> string("SendEmailOrPhoneFragment_11").equals(ShadowToast.getTextOfLatestToast()));

        type(host, "lib_account", EMAIL);
        click(host, "lib_confirm");
        FragmentActivity codeHost = opened(host);
        assertTrue(page(codeHost) instanceof ForgotVerificationFragment);
        String code = AccountEndpoints.lastCode(EMAIL);
        // Types whichever of the two six-digit strings differs from the issued code, so this entry
        // is always wrong. If the code is 000000 it types 111111, otherwise 000000. Filling the
        // field submits it without any click.
        type(codeHost, "lib_auth_code_view", code.equals("000000") ? "111111" : "000000");
        Await.until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page(codeHost) instanceof ForgotVerificationFragment);
        type(codeHost, "lib_auth_code_view", code);
        // The right code swaps the fragment inside the same host rather than starting an activity,
        // so the test polls page(codeHost).
        Await.until(() -> page(codeHost) instanceof ResetPasswordFragment);
        // The page turns down a 17-character password straight away: the toast is checked right
        // after the click, with no wait.
        type(codeHost, "lib_password", "12345678901234567");
        click(codeHost, "lib_confirm");
        assertEquals(string("PasswordForgotResetPasswordFragment_3"), ShadowToast.getTextOfLatestToast());
        type(codeHost, "lib_password", "newpass1");
        click(codeHost, "lib_confirm");
        assertLoggedIn(EMAIL);
        // Logs in through the API directly to show the reset reached the server. The old password
        // now answers code 1 and the new one 0.
        AccountApi api = new AccountApi(game);
        assertEquals(1, api.loginByPassword(EMAIL, "secret1").getCode());
        assertEquals(0, api.loginByPassword(EMAIL, "newpass1").getCode());
    }

    @Test
    public void newPasswordAfterCodeLoginOfNewPhone() {
        FragmentActivity host = codeLogin("13800000011");
        assertTrue(page(host) instanceof SetPasswordFragment);
        // A password with non-ASCII characters is refused with a toast, and nothing is reported to
        // the listener.
        type(host, "lib_password", "密码1");
        click(host, "lib_confirm");
        assertEquals(string("SetUserInfoFragment_4"), ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());
        type(host, "lib_password", "secret9");
        click(host, "lib_confirm");
        assertLoggedIn("13800000011");
        assertEquals(0, new AccountApi(game).loginByPassword("13800000011", "secret9").getCode());
    }

    @Test
    public void skippingNewPasswordLogsInWithTip() {
        FragmentActivity host = codeLogin("13800000012");
        // Skipping the password still completes the login. The tip toast is read only after
        // assertLoggedIn has seen the login finish.
        click(host, "lib_skip");
        assertLoggedIn("13800000012");
        assertEquals(string("SetUserInfoFragment_6"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLogin() {
        TextView qq = slot(login(), "lib_tencent");
        qq.performClick();
        Await.until(() -> string("lib_user_cancel").equals(ShadowToast.getTextOfLatestToast()));
        Tencent.setStandInUser("openid-1", "qq-token-1");
        qq.performClick();
        // The server keeps the QQ account under the token with a qq: prefix, and that is the key
        // assertLoggedIn looks up.
        assertLoggedIn("qq:qq-token-1");
    }

    @Test
    public void weiboLogin() {
        TextView weibo = slot(login(), "lib_sina");
        // With no Weibo user set, the auth is cancelled with its own toast. Setting a token then
        // makes the same slot log in.
        weibo.performClick();
        Await.until(() -> string("lib_Sina_auth_cancel").equals(ShadowToast.getTextOfLatestToast()));
        WbSdk.setStandInUser("wb-token-1");
        weibo.performClick();
        assertLoggedIn("weibo:wb-token-1");
    }

    @Test
    public void weChatLogin() {
        FragmentActivity host = login();
        TextView weChat = slot(host, "lib_weixin");
        weChat.performClick();
        assertEquals(string("lib_not_install_webchat"), ShadowToast.getTextOfLatestToast());
        WXAPIFactory.setStandIn(true, null);
        // Installed but with no code: the click starts WXEntryActivity, which finishes at once and
        // reports a user cancel.
        weChat.performClick();
        assertTrue(weChatAnswer(host).isFinishing());
        assertEquals(string("lib_user_cancel"), ShadowToast.getTextOfLatestToast());
        // With a code set, the answer logs in, and the server account key is built from that code.
        WXAPIFactory.setStandIn(true, "wx-code-1");
        weChat.performClick();
        weChatAnswer(host);
        assertLoggedIn("wx:wx-code-1");
    }

    @Test
    public void platformLogin() {
        // The platform page tries to log in as soon as it opens. SDKBase has no account yet, so
        // the cancel toast comes without a click.
        FragmentActivity host = opened(slot(login(), "lib_pwrd"));
        assertTrue(page(host) instanceof PlatformLoginFragment);
        Await.until(() -> string("lib_user_cancel").equals(ShadowToast.getTextOfLatestToast()));
        SDKBase.setAccount("channel-1", "channel-token", "2000-01-01", "Channel One");
        click(host, "lib_login_button");
        assertLoggedIn("platform3:channel-1");

        // the game's doTortatixLogin, and a saved platform account whose token went stale
        heard.clear();
        // Opens the platform page straight from the game. Because the account is still set, it
        // logs in without any click.
        EvdavanPlatform.getInstance().doTortatixLogin(game, heard::add);
        assertTrue(page(opened(game)) instanceof PlatformLoginFragment);
        assertLoggedIn("platform3:channel-1");
        heard.clear();
        // With the saved account's server token expired, the next login shows the account list,
        // and choosing that account goes back through the platform page.
        AccountEndpoints.expireToken(AccountEndpoints.userId("platform3:channel-1"));
        FragmentActivity select = login();
        assertTrue(page(select) instanceof AccountSelectFragment);
        click(select, "lib_login_layout");
        assertTrue(page(opened(select)) instanceof PlatformLoginFragment);
        assertLoggedIn("platform3:channel-1");
    }

    @Test
    public void exitAccountPromptFromCancelledBindPhone() {
        // Every login must now bind a phone before it completes, so the email login opens a bind
        // page instead of reporting to the listener.
        AccountEndpoints.setBindPolicy(AccountEndpoints.BIND_REQUIRE);
        AccountEndpoints.addEmailUser(EMAIL, "secret1");
        FragmentActivity host = opened(slot(login(), "lib_evdavan_email"));
        type(host, "lib_email", EMAIL);
        type(host, "lib_password", "secret1");
        click(host, "lib_login_button");
        FragmentActivity bind = opened(host);
        bind.onBackPressed();
        Await.until(() -> true);
        assertTrue(page(bind) instanceof TipsFragment);
        assertEquals(string("lib_bind_phone_tips_before_login"), text(bind, "tipsWarnTextView"));
        click(bind, "rightBtn");
        assertTrue(!(page(bind) instanceof TipsFragment) && heard.isEmpty());
        bind.onBackPressed();
        Await.until(() -> true);
        // The left button leaves: the listener receives 3 exactly once, the host closes and the
        // game keeps no account.
        click(bind, "leftBtn");
        assertEquals(List.of(3), heard);
        assertTrue(bind.isFinishing());
        assertEquals(null, CorePlatform.getInstance().getAccount(game));
    }

    // ---- helpers ----

    private FragmentActivity login() {
        EvdavanPlatform.getInstance().loginForGame(game, heard::add);
        return next(game);
    }

    /** From the first page: a new phone, its SMS code; returns the page host that follows. */
    private FragmentActivity codeLogin(String phone) {
        FragmentActivity host = login();
        type(host, "lib_account", phone);
        click(host, "lib_next");
        FragmentActivity codeHost = opened(host);
        type(codeHost, "lib_auth_code_view", AccountEndpoints.lastCode(phone));
        return opened(codeHost);
    }

    /** Builds the WXEntryActivity that the WeChat stand-in started. */
    private Activity weChatAnswer(Activity from) {
        // WeChat's answer is started through the application rather than an activity, so the
        // application's shadow holds the intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        Activity answer = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        Await.until(() -> true);
        return answer;
    }

    /** The login slot of the first page whose label is the string of that name. */
    private TextView slot(FragmentActivity host, String label) {
        View root = host.getWindow().getDecorView();
        // Checks lib_linear1 to lib_linear5 and compares only each slot's first child, trimmed,
        // with the resolved string. The first match wins.
        for (int i = 1; i <= 5; i++) {
            LinearLayout slot = SdkTesting.view(root, "lib_linear" + i);
            if (slot != null && slot.getChildCount() > 0
                    && ((TextView) slot.getChildAt(0)).getText().toString().trim().equals(string(label))) {
                return (TextView) slot.getChildAt(0);
            }
        }
        throw new AssertionError("no slot " + label);
    }

    /** The page host that `from` starts, once it has started one. */
    private FragmentActivity opened(Activity from) {
        // Some pages start from the application rather than the activity, so a pending start on
        // either shadow ends the wait.
        Await.until(() -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        FragmentActivity host = next(from);
        assertNotNull(host);
        return host;
    }

    private FragmentActivity opened(View button) {
        button.performClick();
        return opened((Activity) button.getContext());
    }

    /** Listener heard 1; the current account is the server's account of that phone, email or key. */
    private void assertLoggedIn(String account) {
        // Waits for a 1 anywhere in heard, so earlier codes do not get in the way. It then
        // compares the user id the server holds for the key.
        Await.until(() -> heard.contains(1));
        assertEquals(AccountEndpoints.userId(account).longValue(), CorePlatform.getInstance().getAccount(game).getUserId());
    }

    private static void click(Activity host, String id) {
        SdkTesting.view(host.getWindow().getDecorView(), id).performClick();
        Await.until(() -> true);
    }

    private static void type(Activity host, String id, String text) {
        ((EditText) SdkTesting.view(host.getWindow().getDecorView(), id)).setText(text);
        Await.until(() -> true);
    }

    private static String text(Activity host, String id) {
        return ((TextView) SdkTesting.view(host.getWindow().getDecorView(), id)).getText().toString();
    }
}
