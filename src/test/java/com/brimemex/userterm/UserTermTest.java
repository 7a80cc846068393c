/*
 * Drives UserTermApi's consent dialog the way a game calls it, with init followed by openUserTerm.
 * The HTML the WebView was given is read back through Robolectric shadows, and buttons are clicked
 * with the main looper drained after each click. Every answer reaches one shared callback that
 * appends to outcomes, so each test compares that list with the sequence it expects. UserTerm
 * keeps its agreement and cached data in statics, so setUp resets them by reflection and resets
 * UserTermEndpoints before each test. newProcess is also called in the middle of a test to act as
 * a fresh process. Links are followed by calling the installed WebViewClient directly, and subpage
 * opens and load errors are checked through the events DfgaPlatform records.
 */
package com.brimemex.userterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimemex.framework.base.device.DeviceUtils;
import com.brimemex.userterm.net.callback.IUserTermCallback;
import com.brimemex.userterm.ui.WebViewDialog;
import com.tortatix.dfga.sdk.DfgaPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;
import standin.UserTermEndpoints;
import testutil.Await;

/**
 * The consent dialog and the pages it opens, through UserTermApi as a game calls it,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTermTest {
    /**
     * Text the first part of the consent content must contain.
     */
    static final String PART1_TEXT = "欢迎使用我们的游戏服务";
    /**
     * Text that appears only once a first disagree has switched the dialog to the second part.
     */
    static final String PART2_TEXT = "收集个人信息是我们向您提供服务所必需的";

    Activity activity;
    /**
     * Callback answers in arrival order. open uses the list's size to notice that a new answer has
     * arrived.
     */
    final List<String> outcomes = new ArrayList<>();
    final IUserTermCallback callback = new IUserTermCallback() {
        @Override
        public void agree() {
            outcomes.add("agree");
        }

        @Override
        public void disagree() {
            outcomes.add("disagree");
        }
    };

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        UserTermEndpoints.reset();
        newProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Clears what UserTerm keeps for the life of a process (agreement, cached tips). */
    static void newProcess() throws Exception {
        // The field is static, so null is passed as the target when resetting it to false.
        Field agree = UserTerm.class.getDeclaredField("mAgree");
        agree.setAccessible(true);
        agree.set(null, false);
        // Swaps the singleton's UserTerm for a new instance, so nothing it cached survives into
        // the next open.
        Field term = UserTermApi.class.getDeclaredField("mUserTerm");
        term.setAccessible(true);
        term.set(UserTermApi.INSTANCE, new UserTerm());
    }

    /** Opens the consent dialog as a game does; returns the dialog, or null when it answered without one. */
    Dialog open(int appId, String appKey, int channelId) {
        // Remembers the latest dialog before the call, so a newly shown one can be told apart from
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        int answered = outcomes.size();
        UserTermApi.INSTANCE.init(appId, appKey, channelId);
        UserTermApi.INSTANCE.openUserTerm(activity, callback);
        // Waits for either a new answer or a new dialog. If the answer came without a new dialog,
        // the method returns null below.
        Await.until(() -> outcomes.size() > answered || ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before ? null : dialog;
    }

    Dialog open() {
        return open(StandInServer.APP_ID, StandInServer.APP_KEY, 90);
    }

    static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    static String page(Dialog dialog) {
        WebView webView = view(dialog, "lib_tip_webview");
        // The consent page is loaded as data rather than from a URL, so its HTML comes from the
        // last loadData call.
        return shadowOf(webView).getLastLoadData().data;
    }

    void click(Dialog dialog, String id) {
        View button = view(dialog, id);
        button.performClick();
        // Drains the looper, so the dismiss and callback work posted by the click has run before
        // the test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeIsPostedAndRememberedByTheServer() throws Exception {
        Dialog dialog = open();
        assertTrue(dialog.isShowing());
        String page = page(dialog);
        assertTrue(page, page.contains(PART1_TEXT));
        // The escaped content came through Html.fromHtml as real links, in the asset's shell.
        assertTrue(page, page.contains("<a href=\"https://static.example/www/contract.html\">"));
        assertTrue(page, page.contains("<meta name=\"disagreeAlert\""));

        click(dialog, "lib_tip_serveTerms_agreeButton");
        assertEquals(List.of("agree"), outcomes);
        assertFalse(dialog.isShowing());
        String ndid = DeviceUtils.getDeviceUUID(activity);
        // The agreement reaches the server separately, so this waits until the server records it
        // for this app and device id.
        Await.until(() -> UserTermEndpoints.hasAgreed(StandInServer.APP_ID, ndid));

        // Later in the process, and in a new process (the server's status 1), no dialog.
        assertEquals(null, open());
        // With the static state reset, the server's record is the only source of the agreement,
        // and it answers agree without a dialog.
        newProcess();
        assertEquals(null, open());
        // Three agrees: one from the click and one from each open answered without a dialog.
        assertEquals(List.of("agree", "agree", "agree"), outcomes);
    }

    @Test
    public void disagreeShowsPartTwoThenDisagrees() {
        Dialog dialog = open();
        // The first disagree only switches the page to the second part and reports nothing yet.
        click(dialog, "lib_tip_serveTerms_disagreeButton");
        assertTrue(dialog.isShowing());
        assertTrue(page(dialog).contains(PART2_TEXT));
        assertTrue(outcomes.isEmpty());

        // The second disagree closes the dialog and reports disagree once, and the server records
        // no agreement.
        click(dialog, "lib_tip_serveTerms_disagreeButton");
        assertFalse(dialog.isShowing());
        assertEquals(List.of("disagree"), outcomes);
        assertFalse(UserTermEndpoints.hasAgreed(StandInServer.APP_ID, DeviceUtils.getDeviceUUID(activity)));

        // Asked again, the dialog starts over on part 1.
        Dialog again = open();
        assertTrue(page(again).contains(PART1_TEXT));
    }

    @Test
    public void aRequestWhileTheDialogShowsIsAnsweredWithTheEarlierOne() {
        Dialog first = open();
        // Opening again while the first dialog shows leaves the first closed. A single agree on
        // the second dialog then reports agree twice, once for each request.
        Dialog second = open();
        assertFalse(first.isShowing());
        click(second, "lib_tip_serveTerms_agreeButton");
        assertEquals(List.of("agree", "agree"), outcomes);
    }

    @Test
    public void backKeyDisagrees() {
        Dialog dialog = open();
        // Back press closes the dialog at once and reports disagree, without first showing the
        // second part.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("disagree"), outcomes);
    }

    @Test
    public void channelNineAgreesWithoutDialog() {
        assertEquals(null, open(StandInServer.APP_ID, StandInServer.APP_KEY, 9));
        assertEquals(List.of("agree"), outcomes);
    }

    @Test
    public void serverErrorAgreesWithoutDialog() {
        // An app the server does not know gets an error code.
        assertEquals(null, open(4242, StandInServer.APP_KEY, 90));
        // An error answer from the server is also reported as agree, with no dialog.
        assertEquals(List.of("agree"), outcomes);
    }

    /** Follows a link as the WebView does: it asks the WebViewClient the code installed. */
    static boolean followLink(WebView webView, String url) {
        // Uses the client the code under test installed, so its own override logic decides what
        // happens to the link.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Built by hand as a main-frame GET with a user gesture and no headers.
        boolean handled = client.shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // Drains the looper, so a dialog opened by the link is already showing when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    static String link(String page, String file) {
        // Finds the first href whose value ends with the file name. The name is quoted so that,
        // for example, the dot in contract.html matches only a dot.
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(file) + ")\"").matcher(page);
        // Fails with the page text as the message when no such link is present.
        assertTrue(page, m.find());
        return m.group(1);
    }

    static boolean hasEvent(int from, String name, String url) {
        List<DfgaPlatform.Event> events = DfgaPlatform.getInstance().events();
        // Only events recorded at index from or later are checked, so events from earlier steps
        // cannot match.
        for (DfgaPlatform.Event e : events.subList(from, events.size())) {
            if (e.name.equals(name) && url.equals(e.data.get("url"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void contractAndPrivacyLinksOpenWebViewDialog() {
        Dialog terms = open();
        WebView termsView = view(terms, "lib_tip_webview");
        for (String file : new String[] {"contract.html", "privacy.html"}) {
            // Event count before this link is followed, so hasEvent sees only what this link
            // caused.
            int events = DfgaPlatform.getInstance().events().size();
            String url = link(page(terms), file);
            assertTrue(followLink(termsView, url));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof WebViewDialog);
            assertTrue(dialog.isShowing());
            WebView pageView = view(dialog, "lib_tip_webview");
            assertEquals(url, shadowOf(pageView).getLastLoadedUrl());
            // Subpages use the default cache mode, unlike the compliance page below, which loads
            // without the cache.
            assertEquals(WebSettings.LOAD_DEFAULT, pageView.getSettings().getCacheMode());
            assertTrue(hasEvent(events, "openUAPPTipsSubpageView", url));
            // Dismissed, so that the next link's dialog is the one ShadowDialog reports as latest.
            dialog.dismiss();
        }
        // Any other link is swallowed: no page, and the consent dialog still waits for an answer.
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(followLink(termsView, "https://static.example/www/other.html"));
        // The latest dialog is unchanged: the client returned true, so the WebView does not
        // navigate, yet no page was opened.
        assertTrue(ShadowDialog.getLatestDialog() == last);
        assertTrue(terms.isShowing());
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void complianceOpensProtocolListWithRetryOnError() {
        String url = "https://static.publisher.example/www/protocolList.html";
        UserTermApi.INSTANCE.openComplianceOnWebView(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebViewDialog);
        assertTrue(dialog.isShowing());
        WebView webView = view(dialog, "lib_tip_webview");
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The compliance page is always fetched without the cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());

        // A failed load shows the retry view and reports it; retry loads the page again.
        int events = DfgaPlatform.getInstance().events().size();
        View error = view(dialog, "Lib_tip_net_error_layout");
        // Calls the client's error hook directly, as the WebView would after a failed host lookup.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(hasEvent(events, "openUAPPTipsSubpageError", url));
        click(dialog, "Lib_tip_net_error_try_again");
        assertEquals(View.GONE, error.getVisibility());
        // Retry hides the error view and calls reload exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // The back button closes the page dialog.
        click(dialog, "lib_tip_webview_goback");
        assertFalse(dialog.isShowing());
    }
}
