/*
 * Tests the first-start terms page, the real-name form and the SDK's web pages through the public
 * EvdavanPlatform calls, driving views by resource name and waiting with Await. The terms test
 * passes init a listener and checks that no result arrives until the player agrees. The real-name
 * tests either log in directly through AccountApi and AccountManager, or go through loginForGame
 * with the server demanding a real name first. fill submits the form, and confirmDialog accepts
 * the dialog that a valid form brings up.
 */
package com.evdavan.sdk.ui.login;

import static com.evdavan.sdk.SdkTesting.next;
import static com.evdavan.sdk.SdkTesting.page;
import static com.evdavan.sdk.SdkTesting.string;
import static com.evdavan.sdk.SdkTesting.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkTesting;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AccountEndpoints;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class TermsAndRealNameJobTest {
    @After
    public void finish() {
        SdkTesting.finish();
    }

    private static final String PHONE = "13800000001";
    private static final String ID_NUMBER = "110101199001011234";

    @Test
    public void initWaitsForTermsConsent() {
        Activity game = SdkTesting.start();
        List<Integer> inits = new ArrayList<>();
        // init starts the terms host instead of reporting at once; inits collects every result
        // code it receives.
        EvdavanPlatform.getInstance().init(game, inits::add);
        FragmentActivity terms = started(game);
        View root = page(terms).getView();
        WebView web = view(root, "lib_webview");
        // The terms are loaded as data rather than by URL, so the check looks for the page name
        // inside that data.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("contract.html"));

        // The first refusal only moves on to the privacy page, and the host stays open.
        click(root, "lib_serveTerms_disagreeButton");
        assertTrue(shadowOf(web).getLastLoadData().data.contains("privacy.html"));
        assertFalse(terms.isFinishing());
        // the user taps the privacy link on the second page
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AccountEndpoints.HOST + "/www/privacy.html");
        FragmentActivity link = next(terms);
        assertTrue(page(link) instanceof GameSupportWebviewFragment);
        assertEquals(string("lib_serve_items"), text(page(link).getView(), "lib_title_text"));
        // root still belongs to the first terms host, so this second refusal closes it, and init
        // has reported nothing.
        click(root, "lib_serveTerms_disagreeButton");
        assertTrue(terms.isFinishing());
        assertTrue(inits.isEmpty());

        EvdavanPlatform.getInstance().init(game, inits::add);
        FragmentActivity again = started(game);
        click(page(again).getView(), "lib_serveTerms_agreeButton");
        // Agreeing reports INIT_SUCCESS to the listener and closes the terms host.
        Await.until(() -> !inits.isEmpty());
        assertEquals(EvdavanPlatform.INIT_SUCCESS, (int) inits.get(0));
        assertTrue(again.isFinishing());
        // agreed on the server: the next start shows no terms
        EvdavanPlatform.getInstance().init(game, inits::add);
        // The listener gets success a second time, and no terms host starts, because the server
        // now holds the consent.
        Await.until(() -> inits.size() == 2);
        assertEquals(EvdavanPlatform.INIT_SUCCESS, (int) inits.get(1));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void identificationCommitsRealNameOfLoggedInAccount() {
        Activity game = SdkTesting.start();
        // Logs in without the login pages, so identification starts with a saved account.
        Account account = logIn(game);
        int[] finished = {0};
        // The callback only counts its calls. The test expects exactly one, after the server
        // accepts the form.
        EvdavanPlatform.getInstance().identification(game, () -> finished[0]++);
        FragmentActivity host = next(game);
        View root = page(host).getView();

        // The form turns down a one-character name with a toast.
        fill(root, "林", ID_NUMBER, PHONE);
        assertEquals(string("lib_real_name_input_name_error"), ShadowToast.getTextOfLatestToast());
        // The ID number with three extra digits is turned down too, and no confirmation dialog
        // appears.
        fill(root, "林小明", ID_NUMBER + "123", PHONE);
        assertEquals(string("lib_real_name_input_id_error"), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // the form lets a short number pass; the server refuses it and nothing is marked
        fill(root, "林小明", "12345", PHONE);
        confirmDialog();
        // The server's refusal arrives later as a toast, so the test waits for it.
        Await.until(() -> "证件号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(EvdavanPlatform.getInstance().isHasIdentification(game));

        fill(root, "林小明", ID_NUMBER, PHONE);
        confirmDialog();
        // Success calls the callback once, stores the name on the server and marks the account as
        // identified.
        Await.until(() -> finished[0] == 1);
        assertEquals("林小明", AccountEndpoints.realName(account.getUserId()));
        assertTrue(EvdavanPlatform.getInstance().isHasIdentification(game));
        assertTrue(host.isFinishing());
    }

    @Test
    public void closingRealNameFormShowsTipsThatLeaveOrReturn() {
        Activity game = SdkTesting.start();
        logIn(game);
        int[] finished = {0};
        EvdavanPlatform.getInstance().identification(game, () -> finished[0]++);
        FragmentActivity host = next(game);

        // Closing the form swaps in a tips page within the same host.
        click(page(host).getView(), "lib_title_close");
        assertTrue(page(host) instanceof TipsFragment);
        assertEquals(string("lib_realname_tips_complete_later"), text(page(host).getView(), "tipsWarnTextView"));
        click(page(host).getView(), "rightBtn");
        assertTrue(page(host) instanceof RealNameAuthFragment);
        click(page(host).getView(), "lib_title_close");
        // The left button leaves: the host closes, the callback is never called and the account
        // stays unidentified.
        click(page(host).getView(), "leftBtn");
        assertTrue(host.isFinishing());
        assertEquals(0, finished[0]);
        assertFalse(EvdavanPlatform.getInstance().isHasIdentification(game));
    }

    @Test
    public void forcedRealNameBeforeLoginCompletesTheLogin() {
        Activity game = SdkTesting.start();
        long userId = AccountEndpoints.addPhoneUser(PHONE, "secret1");
        List<Integer> logins = new ArrayList<>();
        FragmentActivity host = loginNeedingRealName(game, logins);
        // closing the form, then continuing with it, keeps the pending login
        click(page(host).getView(), "lib_title_close");
        click(page(host).getView(), "rightBtn");
        View root = page(host).getView();
        // The forced form hides the phone field, so fill skips the contact.
        assertEquals(View.GONE, view(root, "lib_real_name_phone_layout").getVisibility());
        fill(root, "林小明", ID_NUMBER, null);
        confirmDialog();
        // The pending login completes only once the real name is accepted. Then the login listener
        // receives 1, and the game's account is the one for this phone.
        Await.until(() -> !logins.isEmpty());
        assertEquals(1, (int) logins.get(0));
        assertEquals(userId, EvdavanPlatform.getInstance().getCurrentAccount(game).getUserId());
        assertTrue(EvdavanPlatform.getInstance().isHasIdentification(game));
    }

    @Test
    public void leavingForcedRealNameCancelsTheLogin() {
        Activity game = SdkTesting.start();
        AccountEndpoints.addPhoneUser(PHONE, "secret1");
        List<Integer> logins = new ArrayList<>();
        FragmentActivity host = loginNeedingRealName(game, logins);
        click(page(host).getView(), "lib_title_close");
        // Before login the tips use the forced wording, and the left button reads as
        // confirm-and-exit.
        assertEquals(string("lib_enforce_realname_tips_before_login"), text(page(host).getView(), "tipsWarnTextView"));
        assertEquals(string("lib_confirm_and_exit"), text(page(host).getView(), "leftBtn"));
        click(page(host).getView(), "leftBtn");
        // Leaving reports 3 to the login listener and leaves no current account.
        assertEquals(3, (int) logins.get(0));
        assertNull(EvdavanPlatform.getInstance().getCurrentAccount(game));
    }

    /** The game's login: phone, then password; the server asks for the real name first. */
    private static FragmentActivity loginNeedingRealName(Activity game, List<Integer> logins) {
        // Makes the server demand a real name before any login completes.
        AccountEndpoints.requireRealName(true);
        EvdavanPlatform.getInstance().loginForGame(game, logins::add);
        FragmentActivity login = next(game);
        ((TextView) view(page(login).getView(), "lib_account")).setText(PHONE);
        // A phone that has an account swaps in LocalLoginFragment within the same host, so the
        // test polls for that fragment.
        click(page(login).getView(), "lib_next");
        Await.until(() -> page(login) instanceof LocalLoginFragment);
        ((TextView) view(page(login).getView(), "lib_password")).setText("secret1");
        click(page(login).getView(), "lib_login_button");
        // The login starts the real-name host, and the listener has been told nothing so far.
        FragmentActivity realName = started(login);
        assertTrue(page(realName) instanceof RealNameAuthFragment);
        assertTrue(logins.isEmpty());
        return realName;
    }

    @Test
    public void webPagesOpenOnServerAddressesWithTitle() {
        Activity game = SdkTesting.start();
        EvdavanPlatform platform = EvdavanPlatform.getInstance();
        // The policy page uses the title it is given, while the customer and forum pages take
        // theirs from string resources.
        platform.openPolicyOnWebView(game, "隐私政策");
        assertPage(started(game), "隐私政策", AccountEndpoints.HOST + "/www/privacy.html");
        platform.startCustomer(game);
        assertPage(started(game), string("lib_customer_title"), AccountEndpoints.HOST + "/web/customer?appId=0");
        platform.startCustomerForum(game);
        assertPage(started(game), string("lib_customer_forum_title"), AccountEndpoints.HOST + "/web/forum?appId=0");
    }

    private static void assertPage(FragmentActivity host, String title, String url) {
        assertTrue(page(host) instanceof GameSupportWebviewFragment);
        assertEquals(title, text(page(host).getView(), "lib_title_text"));
        // These pages load by URL, unlike the terms, so the last loaded URL is compared exactly.
        assertEquals(url, shadowOf((WebView) view(page(host).getView(), "lib_webview")).getLastLoadedUrl());
    }

    /** Logs in through the server and keeps the account, as LoginManager does. */
    private static Account logIn(Activity game) {
        AccountEndpoints.addPhoneUser(PHONE, "secret1");
        Account account = new AccountApi(game).loginByPassword(PHONE, "secret1").getData();
        AccountManager.getInstance().saveAccount(game, account);
        return account;
    }

    /** Waits for the SDK page host that `from` starts and builds it. */
    private static FragmentActivity started(Activity from) {
        // The start may be held by either the activity's shadow or the application's, and
        // whichever shows it first ends the wait.
        Await.until(() -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(from.getApplication()).peekNextStartedActivity() != null);
        return next(from);
    }

    private static void fill(View root, String name, String idNumber, String contact) {
        ((TextView) view(root, "lib_real_name_input_edit_text")).setText(name);
        ((TextView) view(root, "lib_ID_number_input_edit_text")).setText(idNumber);
        // null stands for a hidden contact field, as in the forced form.
        if (contact != null) {
            ((TextView) view(root, "lib_contact_input_edit_text")).setText(contact);
        }
        click(root, "lib_real_name_authenticate_confirm_button");
    }

    private static void confirmDialog() {
        // Throws if no dialog has been shown yet.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(dialog, "lib_alert_positive");
    }

    private static void click(View root, String id) {
        // performClick returns false when a view has no click listener, so a view that ignores
        // clicks fails with its id as the message.
        assertTrue(id, view(root, id).performClick());
        Await.until(() -> true);
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }
}
