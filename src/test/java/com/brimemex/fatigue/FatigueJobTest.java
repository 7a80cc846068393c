/*
 * Robolectric tests that run the anti-fatigue library's three jobs end to end: play-time checks at
 * login and by heartbeat, real-name certification through the channel or the library's own dialog,
 * and the activation-code gate. FatigueEndpoints answers the library's requests with a settable
 * clock and records saved data, OneSDKManagerAPI sets the channel functions, and DfgaPlatform
 * collects reported events. FatigueTestBase supplies API, activity and helpers such as roleLogin,
 * passMinutes, checks and nothingScheduled.
 */
package com.brimemex.fatigue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.tortatix.dfga.sdk.DfgaPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.FatigueEndpoints;
import testutil.Await;

/** The three jobs of the library, each from FatigueManagerApi as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class FatigueJobTest extends FatigueTestBase {

    @Test
    public void playTimeIsCheckedAtLoginAndByTheHeartbeatUntilAForbid() {
        String user = "job-minor";
        // The user is seeded with 70 minutes already played, and each advanceClock below adds to
        // that total before the next beat.
        FatigueEndpoints.seedUser(user, false, 70);

        final FatigueManageBaseInfo[] pre = new FatigueManageBaseInfo[1];
        // Before any role logs in, the library answers with status 0 and realUser 1 for this user.
        API.beforeRoleLogin(activity, user, info -> pre[0] = info);
        Await.until(() -> pre[0] != null);
        assertEquals(0, pre[0].getStatus());
        assertEquals(1, pre[0].getRealUser());

        // roleLogin gives the verdict and its info; "continue" with status 0 is what lets the
        // heartbeats that follow run.
        Object[] login = roleLogin(user, 1);
        assertEquals("continue", login[0]);
        assertEquals(0, ((FatigueManageBaseInfo) login[1]).getStatus());

        // First beat: 75 of 90 minutes played.
        FatigueEndpoints.advanceClock(5);
        passMinutes(BEAT_MINUTES);
        Await.until(() -> checks.size() == 1);
        assertEquals("continue", checks.get(0));

        // In the background no beat is waiting.
        API.onStop();
        idle();
        assertTrue(nothingScheduled());
        passMinutes(30);
        // Thirty minutes pass with nothing sent: the server still counts only the one beat from
        // before the stop.
        assertEquals(1, FatigueEndpoints.heartbeats(user));

        // Back in front the beats go on: 80 minutes, a notice.
        API.onStart();
        FatigueEndpoints.advanceClock(5);
        passMinutes(BEAT_MINUTES);
        Await.until(() -> checks.size() == 2);
        assertEquals("continue", checks.get(1));
        // Status 2 marks the notice; with 80 of 90 minutes used, the notice quotes the 10 that
        // remain.
        assertEquals(2, checkInfos.get(1).getStatus());
        assertTrue(checkInfos.get(1).getBreakNotice().contains("10"));

        // 90 minutes: the server forbids; the verdict is stored and the timer stops.
        FatigueEndpoints.advanceClock(10);
        passMinutes(BEAT_MINUTES);
        Await.until(() -> checks.size() == 3);
        assertEquals("forbid", checks.get(2));
        assertEquals(1, API.getFatigueManageBaseInfo().getStatus());
        assertEquals("今日游戏时间已用完，请注意休息", API.getFatigueManageBaseInfo().getBannedReason());
        assertTrue(nothingScheduled());

        API.afterRoleLogout();
        idle();
        // Events are filtered by uid in case other users' events are collected too; the logout
        // must come last and a FatigueNotify must appear.
        List<String> names = new ArrayList<>();
        for (DfgaPlatform.Event e : DfgaPlatform.getInstance().events()) {
            if (user.equals(e.data.get("uid"))) {
                names.add(e.name);
            }
        }
        assertEquals("FatigueRoleLogout", names.get(names.size() - 1));
        assertTrue(names.contains("FatigueNotify"));
    }

    @Test
    public void realNameGoesThroughTheChannelOrTheOwnDialog() {
        String user = "job-realname";
        // The channel reports realNameStatus 1, which reaches the callback as status 1.
        OneSDKManagerAPI.INSTANCE.setFunction("funGetCertificationInfo", 0, "{\"realNameStatus\":1,\"age\":30}");
        final Object[] info = new Object[2];
        API.getCertifyInfo(activity, user, 90, (status, msg) -> {
            info[0] = status;
            info[1] = msg;
        });
        Await.until(() -> info[0] != null);
        assertEquals(1, info[0]);

        // The channel can certify: its answer is passed on.
        OneSDKManagerAPI.INSTANCE.setFunction("funGetCertificationIntent", 0, "");
        final int[] code = {-100};
        API.setCertifyIntent(activity, user, 9, "one-token", c -> code[0] = c);
        Await.until(() -> code[0] != -100);
        assertEquals(0, code[0]);
        // The request sent to the channel carries forceRealName set to true.
        assertEquals(Boolean.TRUE, OneSDKManagerAPI.INSTANCE.lastParam("funGetCertificationIntent").get("forceRealName"));

        // The channel can't: the library's own dialog posts name and ID number.
        OneSDKManagerAPI.INSTANCE.removeFunction("funGetCertificationIntent");
        code[0] = -100;
        API.setCertifyIntent(activity, user, 90, "one-token", c -> code[0] = c);
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "lib_certify_input_name_edit")).setText("张三");
        ((EditText) view(dialog, "lib_certify_input_card_num_edit")).setText("11010119900307123X");
        view(dialog, "lib_certify_input_confirm_button").performClick();
        // Success gives code 0, closes the dialog and stores both fields at the server.
        Await.until(() -> code[0] != -100);
        assertEquals(0, code[0]);
        assertFalse(dialog.isShowing());
        assertEquals("张三", FatigueEndpoints.savedRealName(user));
        assertEquals("11010119900307123X", FatigueEndpoints.savedIdNumber(user));

        // The server now knows an adult.
        final FatigueManageBaseInfo[] pre = new FatigueManageBaseInfo[1];
        API.beforeRoleLogin(activity, user, i -> pre[0] = i);
        Await.until(() -> pre[0] != null);
        assertEquals(1, pre[0].getRealUser());
        assertEquals(2, pre[0].getAccountType());
    }

    /**
     * Returns the title of the cdkey dialog if it is showing, else null; a null dialog makes title
     * null, so isShowing is never called on null and the wait can poll before any dialog exists.
     */
    private String cdkeyTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : view(dialog, "lib_fatigue_cdkey_title");
        return title == null || !dialog.isShowing() ? null : title.getText().toString();
    }

    @Test
    public void activationCodeDialogAsksUntilARightCodeAndThenPassesFromTheCache() {
        String user = "job-cdkey";
        // Game 7 requires a code, and ACT-7-RIGHT is the only code the server accepts.
        FatigueEndpoints.requireActivation(7, true);
        FatigueEndpoints.addActivationCode("ACT-7-RIGHT");
        final int[] passes = {0};
        API.openCdkeyCertify(activity, user, "token", 7, () -> passes[0]++);
        Await.until(() -> "填写激活码".equals(cdkeyTitle()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = view(dialog, "lib_fatigue_cdkey_input_edit");
        Button button = view(dialog, "lib_fatigue_cdkey_confirm_button");

        input.setText("ACT-7-WRONG");
        button.performClick();
        // A wrong code gets a toast and leaves the dialog open with the input visible and no pass.
        Await.until(() -> "激活码无效，请重新输入".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(0, passes[0]);

        input.setText("ACT-7-RIGHT");
        button.performClick();
        Await.until(() -> passes[0] == 1);
        assertFalse(dialog.isShowing());

        // Opening again for the same user passes without a new dialog: assertSame shows the latest
        // dialog is still the earlier one.
        API.openCdkeyCertify(activity, user, "token", 7, () -> passes[0]++);
        Await.until(() -> passes[0] == 2);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
