/*
 * Tests PushAgent on a Robolectric application by running the call sequence in
 * openPushAsMainActivity (getDeviceId, initAppInfo, setShowLog, openPush) and checking the open
 * callback, the broadcast register results and the notification channels. A Huawei device is faked
 * by huaweiDevice, which installs a com.huawei.hwid package with a chosen version code and
 * overrides the EMUI API level property. Register results come back through RegisterResults, which
 * setUp registers for PushCommandSender's register action, and asynchronous outcomes are waited
 * for with Await.until. tearDown destroys the agent, nulls its static instance field and resets
 * system properties, so no test sees another's agent or device overrides.
 */
package com.tortatix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.huawei.hms.push.RemoteMessage;
import com.tortatix.push.base.BaseSupportPushReceiver;
import com.tortatix.push.base.PushCommandSender;
import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.core.huawei.HmsSupportMessageService;
import com.tortatix.push.core.huawei.HuaweiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import testutil.Await;

/** Opens push the way MainActivity does, on devices with and without Huawei push. */
@RunWith(RobolectricTestRunner.class)
public class PushAgentTest {
    private Application app;
    private Activity activity;
    /**
     * One receiver per test; its received list collects every register result in arrival order.
     */
    private final RegisterResults results = new RegisterResults();

    /** The app's own listener for register results, as a game would add one. */
    public static class RegisterResults extends BaseSupportPushReceiver<Object> {
        final List<String> received = new ArrayList<>();

        @Override
        public void onRegisterResult(Context context, int resultCode, String result) {
            // Code and result are kept as one string, so code 2021 with result abc is stored as
            // "2021:abc", and the tests cut the "2021:" prefix off again to read the token.
            received.add(resultCode + ":" + result);
        }
    }

    /**
     * success stays null until a callback runs, so tests can wait on open.success != null;
     * errorCode is only set by openFail and stays 0 after a success.
     */
    static class OpenResult implements PushAgent.OnPushOpenCallBack {
        Boolean success;
        int errorCode;

        @Override
        public void openSuccess() {
            success = true;
        }

        @Override
        public void openFail(int errorCode) {
            success = false;
            this.errorCode = errorCode;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so openPush gets a live
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered on the application context, so a register result broadcast from anywhere in
        // the app reaches it; recent Android versions require an export flag when registering for
        // an app-defined action.
        app.registerReceiver(results, new IntentFilter(PushCommandSender.ACTION_RECEIVE_REGISTER_RESULT),
                Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() throws Exception {
        // Destroy runs before the singleton is dropped, so receivers and the client that openPush
        // set up are released rather than left registered for the next test.
        PushAgent.getInstance(activity).destroy();
        // Nulls the private static field named instance, so no agent built in this test stays
        // there for the next one.
        Field instance = PushAgent.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Undoes the EMUI level override set by huaweiDevice.
        ShadowSystemProperties.reset();
    }

    /**
     * The tests treat version 30000000 with level 21 as supported and 29999999 or level 11 as not;
     * openFailsWhereHuaweiPushIsNotSupported calls this twice in a row and relies on the second
     * call replacing the first package and property.
     */
    static void huaweiDevice(Context context, long hmsCoreVersion, int emuiLevel) {
        PackageInfo hwid = new PackageInfo();
        hwid.packageName = "com.huawei.hwid";
        hwid.setLongVersionCode(hmsCoreVersion);
        shadowOf(context.getPackageManager()).installPackage(hwid);
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", String.valueOf(emuiLevel));
    }

    /** MainActivity's push sequence. */
    private OpenResult openPushAsMainActivity() {
        // The device id is read from the agent before initAppInfo, which takes it back together
        // with the key string.
        final String deviceId = PushAgent.getInstance(activity).getDeviceId();
        PushAgent.getInstance(activity).initAppInfo(deviceId, "5f2c8a1e9b3d47c6a0e4f81b2d6c9a73");
        // Logging stays off here; the service test turns it on to check the message log.
        PushAgent.getInstance(activity).setShowLog(false);
        OpenResult result = new OpenResult();
        // openPush may answer at once (failing cases assert straight after this returns) or later
        // (success is awaited with Await).
        PushAgent.getInstance(activity).openPush(activity, result);
        return result;
    }

    private int agentReceivers() {
        int count = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            // getEnclosingClass matches receivers declared as nested, local or anonymous classes
            // inside PushAgent, so the test's own RegisterResults, nested in PushAgentTest, is
            // never counted.
            if (receiver.getClass().getEnclosingClass() == PushAgent.class) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void opensPushOnHuaweiDeviceAndHandsTheTokenToTheReceiver() {
        huaweiDevice(app, 30000000, 21);
        OpenResult open = openPushAsMainActivity();

        // Waits for both the open callback and the first register result, since they arrive
        // separately.
        Await.until(() -> open.success != null && !results.received.isEmpty());
        assertTrue(open.success);
        // Cuts "2021:" off the first result; the rest must be 64 lowercase hex characters.
        String token = results.received.get(0).substring("2021:".length());
        assertTrue(results.received.get(0), results.received.get(0).startsWith("2021:") && token.matches("[0-9a-f]{64}"));
        // One agent for the app, with one device id.
        assertEquals(PushAgent.getInstance(app).getDeviceId(), PushAgent.getInstance(activity).getDeviceId());
    }

    @Test
    public void openFailsWhereHuaweiPushIsNotSupported() {
        // No huaweiDevice call yet, so with no hwid package installed openPush fails at once with
        // RESULT_NOT_SUPPORT.
        OpenResult none = openPushAsMainActivity();
        assertEquals(Boolean.FALSE, none.success);
        assertEquals(PushClientInitException.RESULT_NOT_SUPPORT, none.errorCode);

        // HMS Core older than 3.0.0, then an EMUI level below 12.
        huaweiDevice(app, 29999999, 21);
        assertEquals(PushClientInitException.RESULT_NOT_SUPPORT, openPushAsMainActivity().errorCode);
        huaweiDevice(app, 30000000, 11);
        assertEquals(PushClientInitException.RESULT_NOT_SUPPORT, openPushAsMainActivity().errorCode);
        // With a condition that is already true, Await only idles the main looper once, letting
        // any late posted work run before checking that the three failed opens produced no
        // register result and left no receiver.
        Await.until(() -> true);
        assertTrue(results.received.isEmpty());
        assertEquals(0, agentReceivers());
    }

    @Test
    public void openFailsWithoutAppInfo() {
        huaweiDevice(app, 30000000, 21);
        OpenResult open = new OpenResult();
        // openPush without initAppInfo fails at once with the invalid-params code, even on a
        // supported device, and registers no receiver.
        PushAgent.getInstance(activity).openPush(activity, open);
        assertEquals(PushClientInitException.RESULT_INVALIDE_PARAMS_ERROR, open.errorCode);
        assertEquals(0, agentReceivers());
    }

    @Test
    public void newTokenFromTheServiceReachesTheReceiverAndDataMessagesAreLogged() {
        // setupService creates the service and runs onCreate, so this path needs neither openPush
        // nor a faked Huawei device.
        HmsSupportMessageService service = Robolectric.setupService(HmsSupportMessageService.class);
        // A token delivered by the service is broadcast as the same code-prefixed register result
        // that openPush produces.
        service.onNewToken("refreshed-token");
        Await.until(() -> !results.received.isEmpty());
        assertEquals("2021:refreshed-token", results.received.get(0));

        // The log is read right after onMessageReceived with no Await, so the entry under tag
        // PushSDK, ending in "getData :: " plus the data payload, must be written during that
        // call.
        PushAgent.getInstance(activity).setShowLog(true);
        Bundle data = new Bundle();
        data.putString("data", "{\"event\":\"gift\"}");
        service.onMessageReceived(new RemoteMessage(data));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushSDK")) {
            logged |= item.msg.endsWith("getData :: {\"event\":\"gift\"}");
        }
        assertTrue(logged);
    }

    @Test
    public void destroyReleasesWhatOpenPushSetUp() {
        // Harmless when push was never opened.
        PushAgent.getInstance(activity).destroy();

        huaweiDevice(app, 30000000, 21);
        OpenResult open = openPushAsMainActivity();
        // Waiting on size() == 1 as well as success ensures the receiver is counted only after the
        // register result has arrived.
        Await.until(() -> open.success != null && results.received.size() == 1);
        assertEquals(1, agentReceivers());

        PushAgent.getInstance(activity).destroy();
        assertEquals(0, agentReceivers());
        // A second destroy after everything is released must not throw.
        PushAgent.getInstance(activity).destroy();

        // The released client is started afresh by the next openPush, and gets the same token again.
        OpenResult reopened = openPushAsMainActivity();
        // size() == 2 requires the reopen to deliver a new register result, which must equal the
        // first.
        Await.until(() -> reopened.success != null && results.received.size() == 2);
        assertTrue(reopened.success);
        assertEquals(1, agentReceivers());
        assertEquals(results.received.get(0), results.received.get(1));
    }

    @Test
    public void notificationChannelsComeFromTheAssetConfig() {
        huaweiDevice(app, 30000000, 21);
        OpenResult open = openPushAsMainActivity();
        Await.until(() -> open.success != null);

        // The channel and group names come from the app's asset config, and when that config is
        // present no default channel "0" is created.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel("game_notice");
        assertEquals("游戏通知", channel.getName().toString());
        assertEquals("活动与版本通知", channel.getDescription());
        assertEquals("游戏", manager.getNotificationChannelGroup("game").getName().toString());
        assertNull(manager.getNotificationChannel("0"));
    }

    @Test
    public void defaultChannelWithoutTheAssetAndFailureWithoutHmsCore() {
        // A context whose assets lack push_sdk_channel_config_file.config, on a device without HMS Core.
        Context noConfig = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        // HuaweiPushClient is started directly, without PushAgent, and huaweiDevice is not called,
        // so no HMS Core package is installed.
        new HuaweiPushClient(noConfig).start();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Fallback channel and group both use id "0" and the name 默认, with default importance.
        assertEquals("默认", manager.getNotificationChannel("0").getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("0").getImportance());
        assertEquals("默认", manager.getNotificationChannelGroup("0").getName().toString());
        assertNull(manager.getNotificationChannel("game_notice"));
        // The token request fails and the error reaches the receiver as the register result.
        Await.until(() -> !results.received.isEmpty());
        assertEquals("2021:HMS Core (com.huawei.hwid) is not installed", results.received.get(0));
    }
}
