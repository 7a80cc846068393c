/*
 * Runs the game's login entry through its screens: saved-account selection, phone entry, code
 * verification and password login. Each test seeds the server, calls loginForGame with heard::add
 * as the callback and follows the hosts the SDK starts. type() and click() act on the top fragment
 * of a host and then give the UI a turn to settle. Success means exactly one callback with 1, the
 * platform's current account and token matching the server, the account at the head of the saved
 * list, and every login host finishing.
 */
package com.evdavan.sdk.ui.login;

import static com.evdavan.sdk.SdkTesting.next;
import static com.evdavan.sdk.SdkTesting.page;
import static com.evdavan.sdk.SdkTesting.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkTesting;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.net.AccountApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AccountEndpoints;
import testutil.Await;

/** Login with a saved account, a phone code or a password, from the game's login call. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * Runs after each test so pending network work finishes and the float view is removed.
     */
    @After
    public void finish() {
        SdkTesting.finish();
    }

    private static final String PHONE = "13800000001";
    private Activity game;
    /**
     * Receives the login callback's result codes. The tests show 1 on success and 3 when the first
     * screen is left with back.
     */
    private final List<Integer> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // A new game Activity and a reset SDK come before every test, so the saved-account list
        // starts empty.
        game = SdkTesting.start();
    }

    @Test
    public void codeLoginOfKnownPhoneWithoutPassword() {
        // A null password gives a known phone with no password, which is routed to the code
        // screen.
        long id = AccountEndpoints.addPhoneUser(PHONE, null);
        FragmentActivity host = login();
        assertTrue(page(host) instanceof PhoneLoginFragment);
        type(host, "lib_account", "1234");
        click(host, "lib_next");
        // A four-digit entry is refused on the spot with a toast, and the page stays open.
        assertEquals(string("BindPhoneFragment_2"), ShadowToast.getTextOfLatestToast());

        type(host, "lib_account", PHONE);
        click(host, "lib_next");
        FragmentActivity codeHost = opened(host);
        assertTrue(codeHost instanceof ActivityAuthCode && page(codeHost) instanceof DynamicCodeVerifyFragment);
        String code = AccountEndpoints.lastCode(PHONE);
        assertNotNull(code);

        // Typing a full code verifies it without a click. Whichever code was issued, the other
        // six-digit value is typed, so it always fails and the code host stays open.
        type(codeHost, "lib_auth_code_view", code.equals("000000") ? "111111" : "000000");
        Await.until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(codeHost.isFinishing());

        View resend = find(codeHost, "lib_again_send");
        assertFalse(resend.isEnabled());
        // The resend button is still disabled 30 seconds in and enabled by 61 seconds. Its
        // countdown ends somewhere between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        click(codeHost, "lib_again_send");
        // Resending issues a new code, so the wait is for the server's last code to change.
        Await.until(() -> !code.equals(AccountEndpoints.lastCode(PHONE)));

        type(codeHost, "lib_auth_code_view", AccountEndpoints.lastCode(PHONE));
        Await.until(() -> heard.contains(1));
        // Both the phone-entry host and the code host finish on success.
        assertLoggedIn(id, host, codeHost);
    }

    @Test
    public void passwordScreenForPhoneWithPassword() {
        long id = AccountEndpoints.addPhoneUser(PHONE, "secret1");
        FragmentActivity host = login();
        type(host, "lib_account", PHONE);
        click(host, "lib_next");
        // A phone that has a password switches the same host to the password page instead of
        // starting a new one.
        Await.until(() -> page(host) instanceof LocalLoginFragment);
        // the user turns the device; the page keeps the account it logs in with
        host.onConfigurationChanged(host.getResources().getConfiguration());

        click(host, "lib_login_button");
        // An empty password is refused with a toast before any request is made.
        assertEquals(string("lib_account_or_password_not_null"), ShadowToast.getTextOfLatestToast());
        type(host, "lib_password", "wrong1");
        click(host, "lib_login_button");
        Await.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(heard.isEmpty());

        click(host, "lib_sms_login_button");
        // The code screen opens in a new host while the password host stays open, and the server
        // has already sent a code.
        FragmentActivity codeHost = opened(host);
        assertTrue(page(codeHost) instanceof DynamicCodeVerifyFragment);
        assertNotNull(AccountEndpoints.lastCode(PHONE));

        // Logging in on the password host still works while the code host is open, and success
        // finishes both.
        type(host, "lib_password", "secret1");
        click(host, "lib_login_button");
        Await.until(() -> heard.contains(1));
        assertLoggedIn(id, host, codeHost);
    }

    @Test
    public void savedAccountLogsInWithItsStoredToken() {
        // The account saved last becomes the current one, so PHONE is shown as selected.
        saved("13800000002", "secret2");
        long id = saved(PHONE, "secret1").getUserId();
        String oldToken = AccountEndpoints.token(id);
        FragmentActivity host = login();
        assertTrue(page(host) instanceof AccountSelectFragment);
        assertEquals(PHONE, ((AccountSelectFragment) page(host)).currentAccount.getPhone());

        click(host, "lib_login_layout");
        Await.until(() -> heard.contains(1));
        // Logging in with the stored token gets a new token from the server, so the old one no
        // longer matches.
        assertNotEquals(oldToken, AccountEndpoints.token(id));
        assertLoggedIn(id, host);
    }

    @Test
    public void staleSavedTokenFallsBackToPasswordScreen() {
        AccountEndpoints.expireToken(saved(PHONE, "secret1").getUserId());
        FragmentActivity host = login();
        // With the token expired, the click opens a password host with the phone already filled in
        // and reports nothing to the game.
        click(host, "lib_login_layout");
        FragmentActivity passwordHost = opened(host);
        assertTrue(passwordHost instanceof ActivityLogin && page(passwordHost) instanceof LocalLoginFragment);
        assertEquals(PHONE, ((LocalLoginFragment) page(passwordHost)).account);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void deletingCurrentAccountLogsOutThenOtherMethodOpensPhoneScreen() {
        long other = saved("13800000002", "secret2").getUserId();
        long current = saved(PHONE, "secret1").getUserId();
        FragmentActivity host = login();
        AccountSelectFragment select = (AccountSelectFragment) page(host);
        click(host, "lib_selected_account_layout");
        // The adapter's row 0 is the current account here; deleting it leaves only the other one.
        View row = select.accountAdapter.getView(0, null, new FrameLayout(host));
        row.findViewById(id("lib_account_delete")).performClick();
        // The delete happens only after the confirmation dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(id("lib_alert_positive")).performClick();
        Await.until(() -> true);

        List<Account> left = AccountDao.getInstance(game).getAllAccounts();
        assertEquals(1, left.size());
        assertEquals(other, left.get(0).getUserId());
        // Deleting the current account logs it out, and selection moves to the remaining account.
        assertNull(CorePlatform.getInstance().getAccount(game));
        assertEquals(other, select.currentAccount.getUserId());
        assertNotEquals(current, other);

        click(host, "lib_other_login_method_guide_layout");
        // The other-method link switches the same host to phone entry.
        assertTrue(page(host) instanceof PhoneLoginFragment);
    }

    @Test
    public void backOnFirstScreenReportsCancel() {
        FragmentActivity host = login();
        host.onBackPressed();
        Await.until(() -> true);
        // Back on the first screen reports 3 exactly once and finishes the host.
        assertEquals(List.of(3), heard);
        assertTrue(host.isFinishing());
    }

    @Test
    public void doEvdavanLoginOpensOwnAccountLogin() {
        // With no saved account, the SDK's own login opens phone entry. Once an account is saved,
        // the overload without a callback opens account selection.
        EvdavanPlatform.getInstance().doEvdavanLogin(game, heard::add);
        FragmentActivity host = next(game);
        assertTrue(host instanceof ActivityStartAccount && page(host) instanceof PhoneLoginFragment);
        host.finish();
        saved(PHONE, "secret1");
        EvdavanPlatform.getInstance().doEvdavanLogin(game);
        assertTrue(page(next(game)) instanceof AccountSelectFragment);
    }

    // ---- helpers ----

    private FragmentActivity login() {
        EvdavanPlatform.getInstance().loginForGame(game, heard::add);
        return next(game);
    }

    /** An account that logged in earlier on this device, now the current one. */
    private Account saved(String phone, String password) {
        // A user is added only if the server does not have the phone yet, so a second call for the
        // same phone reuses that user.
        if (AccountEndpoints.userId(phone) == null) {
            AccountEndpoints.addPhoneUser(phone, password);
        }
        // Logging in through the API gets the server's current token, and saving makes this
        // account the current one.
        Account account = new AccountApi(game).loginByPassword(phone, password).getData();
        AccountManager.saveAccount(game, account);
        return account;
    }

    /** The host that `from` opens once its network work is done. */
    private FragmentActivity opened(Activity from) {
        // peek leaves the intent queued, so next() can still take it. The new host may come from
        // the page host or from the application context, so both queues are checked.
        Await.until(() -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(from);
    }

    private void assertLoggedIn(long id, Activity... hosts) {
        // Exactly one callback, with 1, so a login that reported twice also fails here.
        assertEquals(List.of(1), heard);
        Account current = CorePlatform.getInstance().getAccount(game);
        assertEquals(id, current.getUserId());
        assertEquals(AccountEndpoints.token(id), current.getToken());
        // The account just logged in must be at the head of the saved list.
        assertEquals(id, AccountDao.getInstance(game).getAllAccounts().get(0).getUserId());
        for (Activity host : hosts) {
            assertTrue(host.isFinishing());
        }
    }

    private static int id(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // An unknown name gives 0, which makes findViewById return null.
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    private static View find(FragmentActivity host, String idName) {
        View view = SdkTesting.view(page(host).getView(), idName);
        // A missing view fails here with its id name as the message, rather than as a
        // NullPointerException later.
        assertNotNull(idName, view);
        return view;
    }

    private static void type(FragmentActivity host, String idName, String text) {
        ((EditText) find(host, idName)).setText(text);
        // The condition is already true, so the wait is only whatever settling Await.until does
        // before its first check.
        Await.until(() -> true);
    }

    private static void click(FragmentActivity host, String idName) {
        // performClick returns true only when a click listener is attached, so a dead button fails
        // the test.
        assertTrue(idName, find(host, idName).performClick());
        Await.until(() -> true);
    }
}
