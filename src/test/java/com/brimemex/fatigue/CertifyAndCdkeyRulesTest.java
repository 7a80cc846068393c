/*
 * Robolectric tests that drive the certification and activation-code flows through
 * FatigueTestBase's API and activity, with OneSDKManagerAPI setting the channel's answers and
 * FatigueEndpoints the server's. Each test sets up the channel or server, calls the API, then
 * checks dialogs, toasts and callback values once the asynchronous work has settled.
 */
package com.brimemex.fatigue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FatigueEndpoints;
import testutil.Await;

/** The real-name step's refusals and the activation code's other states. */
@RunWith(RobolectricTestRunner.class)
public class CertifyAndCdkeyRulesTest extends FatigueTestBase {

    @Test
    public void aChannelThatCannotTellAnswersMinusOne() {
        // With the channel function removed, the library gets no certification answer and reports
        // -1.
        OneSDKManagerAPI.INSTANCE.removeFunction("funGetCertificationInfo");
        // -100 is a value no real status takes, so the wait can tell no answer yet from -1 or 0.
        final int[] status = {-100};
        API.getCertifyInfo(activity, "rule-cert-info", 90, (s, msg) -> status[0] = s);
        Await.until(() -> status[0] != -100);
        assertEquals(-1, status[0]);

        // A reply with neither status field counts as not certified.
        OneSDKManagerAPI.INSTANCE.setFunction("funGetCertificationInfo", 0, "{\"age\":30}");
        status[0] = -100;
        API.getCertifyInfo(activity, "rule-cert-info", 90, (s, msg) -> status[0] = s);
        Await.until(() -> status[0] != -100);
        assertEquals(0, status[0]);
    }

    @Test
    public void theOwnRealNameDialogShowsRefusalsAndStaysUntilClosed() {
        String user = "rule-cert-refused";
        OneSDKManagerAPI.INSTANCE.removeFunction("funGetCertificationIntent");
        // code stays -100 until the dialog itself ends the flow.
        final int[] code = {-100};
        API.setCertifyIntent(activity, user, 90, "one-token", c -> code[0] = c);
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = view(dialog, "lib_certify_input_name_edit");
        EditText idNumber = view(dialog, "lib_certify_input_card_num_edit");
        View confirm = view(dialog, "lib_certify_input_confirm_button");

        // Checked on the device: nothing is posted.
        name.setText("张三1");
        idNumber.setText("110101199003071234");
        confirm.performClick();
        // idle() lets the click's queued work run before the toast is read.
        idle();
        assertEquals("姓名输入格式错误，请重新填写", ShadowToast.getTextOfLatestToast());

        // Refused by the server (no 13th month): its message shows in the dialog.
        name.setText("张三");
        idNumber.setText("110101199013071234");
        confirm.performClick();
        TextView tips = view(dialog, "lib_certify_input_info_tips");
        // The server check runs asynchronously, so the test waits for the tips text instead of
        // idling.
        Await.until(() -> "身份证号码无效".equals(tips.getText().toString()));
        assertTrue(dialog.isShowing());
        // A refused number leaves no saved ID and no callback, so the flow stays open for another
        // try.
        assertNull(FatigueEndpoints.savedIdNumber(user));
        assertEquals(-100, code[0]);

        // Cancelling ends the flow with code 1, unlike the 0 a successful submission gives in
        // FatigueJobTest.
        dialog.cancel();
        idle();
        assertEquals(1, code[0]);
    }

    @Test
    public void offlineTheCodeDialogOffersARetryThatAsksAgain() {
        FatigueEndpoints.requireActivation(11, true);
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the library see the device as offline, so the dialog opens
        // in retry mode.
        shadowOf(cm).setActiveNetworkInfo(null);
        API.openCdkeyCertify(activity, "rule-cdkey-offline", "token", 11, () -> { });
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = view(dialog, "lib_fatigue_cdkey_confirm_button");
        assertTrue(dialog.isShowing());
        assertEquals("重试", button.getText().toString());
        assertEquals(View.GONE, view(dialog, "lib_fatigue_cdkey_input_edit").getVisibility());
        assertEquals("网络连接不可用，请检查您当前的网络连接是否正常.",
                ((TextView) view(dialog, "lib_fatigue_cdkey_info_text")).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry asks the server again; once online, the dialog switches to code entry, with the
        // confirm label and the input visible.
        button.performClick();
        Await.until(() -> "确认".equals(button.getText().toString()));
        assertEquals(View.VISIBLE, view(dialog, "lib_fatigue_cdkey_input_edit").getVisibility());
    }

    @Test
    public void aServerThatAsksNoCodePassesWithoutTheInput() {
        // false tells the endpoint that game 12 needs no code, so the pass callback runs without
        // any input being shown.
        FatigueEndpoints.requireActivation(12, false);
        final int[] passes = {0};
        API.openCdkeyCertify(activity, "rule-cdkey-open", "token", 12, () -> passes[0]++);
        Await.until(() -> passes[0] == 1);
        // Any dialog opened for this check is already closed when the pass arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
