package com.brimemex.userterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.brimemex.framework.base.device.DeviceUtils;
import com.brimemex.userterm.net.callback.IUserTermCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.UserTermEndpoints;
import testutil.Await;

/** Job 1: the consent dialog, opened through UserTermApi as a game does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserTermTest {
    static final String PART1_TEXT = "欢迎使用我们的游戏服务";
    static final String PART2_TEXT = "收集个人信息是我们向您提供服务所必需的";

    Activity activity;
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
        Field agree = UserTerm.class.getDeclaredField("mAgree");
        agree.setAccessible(true);
        agree.set(null, false);
        Field term = UserTermApi.class.getDeclaredField("mUserTerm");
        term.setAccessible(true);
        term.set(UserTermApi.INSTANCE, new UserTerm());
    }

    /** Opens the consent dialog as a game does; returns the dialog, or null when it answered without one. */
    Dialog open(int appId, String appKey, int channelId) {
        Dialog before = ShadowDialog.getLatestDialog();
        int answered = outcomes.size();
        UserTermApi.INSTANCE.init(appId, appKey, channelId);
        UserTermApi.INSTANCE.openUserTerm(activity, callback);
        Await.until(() -> outcomes.size() > answered || ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before ? null : dialog;
    }

    Dialog open() {
        return open(StandInServer.APP_ID, StandInServer.APP_KEY, 90);
    }

    static <T extends android.view.View> T view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    static String page(Dialog dialog) {
        WebView webView = view(dialog, "lib_tip_webview");
        return shadowOf(webView).getLastLoadData().data;
    }

    void click(Dialog dialog, String id) {
        android.view.View button = view(dialog, id);
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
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
        Await.until(() -> UserTermEndpoints.hasAgreed(StandInServer.APP_ID, ndid));

        // Later in the process, and in a new process (the server's status 1), no dialog.
        assertEquals(null, open());
        newProcess();
        assertEquals(null, open());
        assertEquals(List.of("agree", "agree", "agree"), outcomes);
    }

    @Test
    public void disagreeShowsPartTwoThenDisagrees() {
        Dialog dialog = open();
        click(dialog, "lib_tip_serveTerms_disagreeButton");
        assertTrue(dialog.isShowing());
        assertTrue(page(dialog).contains(PART2_TEXT));
        assertTrue(outcomes.isEmpty());

        click(dialog, "lib_tip_serveTerms_disagreeButton");
        assertFalse(dialog.isShowing());
        assertEquals(List.of("disagree"), outcomes);
        assertFalse(UserTermEndpoints.hasAgreed(StandInServer.APP_ID, DeviceUtils.getDeviceUUID(activity)));

        // Asked again, the dialog starts over on part 1.
        Dialog again = open();
        assertTrue(page(again).contains(PART1_TEXT));
    }

    @Test
    public void backKeyDisagrees() {
        Dialog dialog = open();
        dialog.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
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
        assertEquals(List.of("agree"), outcomes);
    }
}
