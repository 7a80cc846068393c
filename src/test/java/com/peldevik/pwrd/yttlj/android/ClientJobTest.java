/*
 * Drives the client's Android entry points under Robolectric, the way Android starts them and the
 * engine calls them. setUp starts StandInServer and resets process-wide static state. Tests then
 * build LaunchActivity or MainActivity and call GameContext.SDK methods. Results are read back
 * from several places: the engine calls logged by Java2C, the analytics and play-time events the
 * platforms record, shadowed dialogs, toasts, broadcasts and started intents, and the last order
 * SDKBase kept. Most tests need startGame first, because the SDK starts only once MainActivity's
 * permission request is answered with a grant. They need login before anything that uses an
 * account. The channel is read from package metadata, so channel must run before the SDK call that
 * should see the new id.
 */
package com.peldevik.pwrd.yttlj.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.brimemex.userterm.UserTermApi;
import com.peldevik.sdk.plug.SlyxServicerActivity;
import com.peldevik.sdk.plug.util.ConfigUtil;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.push.PushAgent;
import com.tortatix.push.base.PushCommandSender;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.param.OrderParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import shell.gamelib.GameContext;
import shell.jni.Java2C;
import standin.FatigueEndpoints;
import standin.StandInServer;
import standin.UserTermEndpoints;
import testutil.Await;

/**
 * The client's jobs: started as Android starts LaunchActivity and MainActivity, and called as the
 * engine calls GameContext.SDK, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientJobTest {
    /**
     * The one permission MainActivity is expected to ask for; answerPermission fails at once if
     * the first requested permission is anything else.
     */
    static final String PHONE = android.Manifest.permission.READ_PHONE_STATE;

    Application app;
    /**
     * Kept so lifecycle tests can pause, stop, restart and destroy this same MainActivity. It is
     * set only by startGame or by a test that builds the activity itself.
     */
    ActivityController<MainActivity> game;
    MainActivity activity;

    /**
     * Static state outlives a single test in the shared JVM, so each step here puts one piece back
     * as a fresh process would have it. That covers the engine call log, the account SDKBase hands
     * out, the SDK-started flag, the consent flag and its holder, the push singleton and
     * overridden system properties.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        Java2C.clear();
        SDKBase.setAccount(null, null, null, null);
        GameContext.SDK_INIT_SUCCESS = false;
        // A new process: no consent given, no push agent yet.
        Class<?> term = Class.forName("com.brimemex.userterm.UserTerm");
        set(term, null, "mAgree", false);
        // setAccessible lets the declared no-argument constructor be called even if it is not
        // public. The new instance then replaces the one UserTermApi.INSTANCE holds.
        Constructor<?> newTerm = term.getDeclaredConstructor();
        newTerm.setAccessible(true);
        set(UserTermApi.class, UserTermApi.INSTANCE, "mUserTerm", newTerm.newInstance());
        set(PushAgent.class, null, "instance", null);
        // Clears overrides such as the build property huaweiDevice sets, so a later test does not
        // inherit them.
        ShadowSystemProperties.reset();
    }

    /**
     * Writes a field declared on cls itself, whatever its visibility; inherited fields are not
     * found and throw NoSuchFieldException. target is null for a static field.
     */
    static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The channel the OneSDK setting names. */
    void channel(int id) {
        // Writes ONESDK_CHANNEL_ID into the installed application's metadata. Code that reads the
        // channel after this sees id. Tests that need the SDK's own channel to change call initSDK
        // again afterwards.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("ONESDK_CHANNEL_ID", id);
    }

    String string(String name) {
        // Looks a string resource up by name; an unknown name gives identifier 0, and getString
        // then throws.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    static void idle() {
        // Runs the tasks already due on the main looper. Delayed ones stay queued until the clock
        // is advanced, as idleFor does in the lifecycle test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    LaunchActivity launch() {
        // The MAIN/LAUNCHER intent a cold start delivers. setup drives LaunchActivity through
        // create, start and resume to visible.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /** MainActivity as LaunchActivity starts it, with the permission it asks for granted. */
    void startGame() {
        // setup resumes MainActivity, where it requests the permission. Robolectric only records
        // that request, so answerPermission must follow.
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
        answerPermission(PackageManager.PERMISSION_GRANTED);
    }

    void answerPermission(int result) {
        // Takes the last request the shadow recorded, so this throws a NullPointerException if
        // MainActivity asked for nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PHONE, request.requestedPermissions[0]);
        // Only a grant changes the shadow application's permission state. After a denial, a
        // permission check inside the callback also sees it refused.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // The callback is invoked by hand with the recorded request code, since nothing answers
        // the request otherwise; idle then runs whatever it posted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    /** The engine's login call, with the account set on the channel stand-in. */
    void login(String userId) {
        // These four values are what the channel login hands back. The token is built from the
        // user id, so u1001 yields token-u1001 as loginHandsTheAccountToTheEngine expects.
        SDKBase.setAccount(userId, "token-" + userId, "20000101", "Lee");
        GameContext.SDK.login(activity);
        // Login completes asynchronously; the engine's setAccountString call is the sign that the
        // account arrived.
        Await.until(() -> engineGot("setAccountString"));
    }

    static boolean engineGot(String call) {
        // Matches by prefix, so a call name also matches the call with its arguments. Any earlier
        // matching call counts too, which is why tests clear Java2C before waiting for a new one.
        for (String c : Java2C.calls()) {
            if (c.startsWith(call)) {
                return true;
            }
        }
        return false;
    }

    void huaweiDevice() {
        // Makes the package manager report this package at version code 30000000 and overrides one
        // build property. Tests call it before MainActivity is built, so start-up code reading
        // them sees both.
        PackageInfo hwid = new PackageInfo();
        hwid.packageName = "com.huawei.hwid";
        hwid.setLongVersionCode(30000000);
        shadowOf(app.getPackageManager()).installPackage(hwid);
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "21");
    }

    <T extends View> T view(String id) {
        // Resolves the id by name; returns null for an unknown id or a view not in the layout. The
        // cast to T is unchecked, so a wrong type fails at the caller.
        return activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    /** On channel 90: the consent dialog, then agree starts the game. */
    @Test
    public void consentThenAgreeStartsTheGame() {
        // Puts the consent endpoints in their initial state so answers from earlier tests do not
        // carry over. channel is not called, so the default channel applies.
        UserTermEndpoints.reset();
        LaunchActivity launch = launch();
        // The dialog appears only after the server answers, so the test waits for it instead of
        // idling once.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(app.getResources().getIdentifier("lib_tip_serveTerms_agreeButton", "id", app.getPackageName())).performClick();
        Await.until(launch::isFinishing);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal exactly FLAG_ACTIVITY_REORDER_TO_FRONT; any additional flag on the
        // intent fails this.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
    }

    /** Disagreeing twice (the second page) ends the process. */
    @Test
    public void disagreeEndsTheProcess() {
        UserTermEndpoints.reset();
        LaunchActivity launch = launch();
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        int disagree = app.getResources().getIdentifier("lib_tip_serveTerms_disagreeButton", "id", app.getPackageName());
        ShadowDialog.getLatestDialog().findViewById(disagree).performClick();
        idle();
        // The first disagree only moves to a second page and the activity keeps running.
        assertFalse(launch.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(disagree).performClick();
        idle();
        assertTrue(launch.isFinishing());
        // Robolectric records the kill of this process id instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** On channel 9: no consent dialog, the game starts at once. */
    @Test
    public void channel9StartsTheGameAtOnce() {
        channel(9);
        LaunchActivity launch = launch();
        // A single idle is enough: without a consent step there is no server round trip to wait
        // for.
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(launch.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    /** Engine, permission, SDK init, push, loading view, customer-service config. */
    @Test
    public void gameStartsOnceThePermissionIsGranted() {
        huaweiDevice();
        // Built by hand rather than with startGame, so the state before the permission answer can
        // be checked.
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
        assertNotNull(view("progressBar"));
        assertFalse(GameContext.SDK_INIT_SUCCESS);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(GameContext.SDK_INIT_SUCCESS);
        // The progress text is already at 100% when answerPermission's idle returns. The
        // customer-service URL, by contrast, arrives from the server later and is awaited.
        assertEquals("100%", ((TextView) view("progressText")).getText().toString());
        Await.until(() -> !ConfigUtil.getServiceUrl(app).isEmpty());
        // Push opened with the device id and key: the vendor's token comes back to the agent.
        Await.until(() -> {
            // Scans every broadcast sent so far for the register-result action the push path sends
            // back.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (PushCommandSender.ACTION_RECEIVE_REGISTER_RESULT.equals(sent.getAction())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A refused permission says why it is needed, and the SDK is not started. */
    @Test
    public void refusedPermissionShowsItsText() {
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
        // After a denial the alert explains why the permission is needed and its negative button
        // offers exit. SDK_INIT_SUCCESS stays false as setUp left it.
        answerPermission(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string("permission_init_message_2"), shadowOf(dialog).getMessage().toString());
        assertEquals(string("permission_message_exit"), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(GameContext.SDK_INIT_SUCCESS);
    }

    /** Play-time events recorded (for one user, or any when uid is null). */
    static int fatigueEvents(String name, String uid) {
        // Counts events DfgaPlatform holds, which may include ones from earlier tests, so callers
        // compare against a count taken before acting.
        int n = 0;
        for (DfgaPlatform.Event e : DfgaPlatform.getInstance().events()) {
            // A null uid matches every event of that name; otherwise the event data's uid must
            // equal it.
            n += name.equals(e.name) && (uid == null || uid.equals(e.data.get("uid"))) ? 1 : 0;
        }
        return n;
    }

    /** Channel and BI key; the play-time limit starts on channel 90 but not on 11. */
    @Test
    public void initSdkSetsTheChannelAndStartsThePlayTimeLimitOn90() {
        channel(11);
        // Baseline taken before the game starts, so only this test's init events are compared.
        int inits = fatigueEvents("FatigueInitSDK", null);
        startGame();
        assertEquals(11, GameContext.CHANNEL_ID);
        assertEquals("ydjd", GameContext.SDK.getChannelId(activity));
        // On channel 11, startGame's init records no FatigueInitSDK event.
        assertEquals(inits, fatigueEvents("FatigueInitSDK", null));
        channel(90);
        // Changing the metadata alone is not seen by the SDK. initSDK reads the channel anew:
        // channel id becomes one and exactly one init event is added.
        GameContext.SDK.initSDK(activity);
        idle();
        assertEquals("one", GameContext.SDK.getChannelId(activity));
        assertEquals(inits + 1, fatigueEvents("FatigueInitSDK", null));
    }

    /** The engine gets the login tag and the account; a cancel shows the failure toast. */
    @Test
    public void loginHandsTheAccountToTheEngine() throws Exception {
        startGame();
        login("u1001");
        // The login tag comes first and the account second; this order holds only because setUp
        // cleared Java2C.
        assertEquals("setLoginMac(ffffffff#bg#newapk)", Java2C.calls().get(0));
        String account = Java2C.calls().get(1);
        // The call's argument is URL-encoded JSON between "setAccountString(" and the closing
        // parenthesis. The substring strips both ends before decoding.
        JSONObject json = new JSONObject(URLDecoder.decode(account.substring("setAccountString(".length(), account.length() - 1), "UTF-8"));
        assertEquals("u1001", json.getString("userId"));
        assertEquals("token-u1001", json.getString("token"));
        assertEquals("one", json.getString("pfSub"));
        assertEquals(PushAgent.getInstance(app).getDeviceId(), json.getString("deviceToken"));

        // A null account makes the channel login fail. The client reports that as a toast, not an
        // engine call.
        SDKBase.setAccount(null, null, null, null);
        GameContext.SDK.login(activity);
        idle();
        assertEquals(string("toast_login_fial"), ShadowToast.getTextOfLatestToast());
    }

    /** Logout, and the account-cancellation action, each tell the engine the account changed. */
    @Test
    public void logoutAndCancellationChangeTheAccount() {
        startGame();
        login("u1002");
        // Cleared so the wait below matches only the accountChange that logout causes.
        Java2C.clear();
        GameContext.SDK.logout(activity);
        idle();
        Await.until(() -> engineGot("accountChange"));
        // Logout leaves an empty user id, not null.
        assertEquals("", SDKBase.getInstance(app).getUserId());

        // Logs in again because logout cleared the account.
        login("u1002");
        Java2C.clear();
        // onPageAction returns true for this custom action. The cancellation-success type ends the
        // account just as logout does.
        assertTrue(ActivitySDK.getInstance().onPageAction(
                "{\"funcname\":\"custom\",\"params\":{\"type\":\"submitCancellationRequestSuccess\",\"data\":{}}}"));
        Await.until(() -> engineGot("accountChange"));
        assertEquals("", SDKBase.getInstance(app).getUserId());
    }

    /** On channel 90: the role-login event, then the server's verdict reaches the engine. */
    @Test
    public void enterGameSendsThePlayTimeVerdictToTheEngine() {
        startGame();
        // A guest who has played GUEST_MINUTES has no time left, so the server's verdict is
        // forbid.
        FatigueEndpoints.seedUser("guest-out", null, FatigueEndpoints.GUEST_MINUTES);
        login("guest-out");
        GameContext.SDK.enterGameSucess(activity, "r-1", "Zhang", "3", "S3", 10, 1);
        // roleLogin is recorded synchronously; the verdict arrives later from the server.
        OneSDKAnalyticsAPI.Event last = lastEvent();
        assertEquals("roleLogin", last.name);
        assertEquals("r-1", last.info.get("roleId"));
        Await.until(() -> engineGot("SendFatigueEventFireLuaEx(forbid, 游客体验时间已用完"));

        // Five minutes short of the guest limit, the verdict is a notice whose text carries the 5
        // remaining minutes.
        FatigueEndpoints.seedUser("guest-late", null, FatigueEndpoints.GUEST_MINUTES - 5);
        login("guest-late");
        GameContext.SDK.enterGameSucess(activity, "r-2", "Wang", "3", "S3", 10, 1);
        Await.until(() -> engineGot("SendFatigueEventFireLuaEx(notice, 今日游戏时间还剩5分钟"));
    }

    static OneSDKAnalyticsAPI.Event lastEvent() {
        java.util.List<OneSDKAnalyticsAPI.Event> events = OneSDKAnalyticsAPI.getInstance().events();
        // Null when nothing was recorded.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /** Create and level-change events; enter-game (ext5 2) and channel 2 send none. */
    @Test
    public void submitUserInfoReportsCreateAndLevelChange() {
        startGame();
        // Type 1 records roleCreate, type 3 roleUpdate with the level as a string, and type 2
        // records nothing.
        GameContext.SDK.submitUserInfo(activity, 1, "r-3", "Li", "4", "S4", 1, 0, "", "");
        assertEquals("roleCreate", lastEvent().name);
        GameContext.SDK.submitUserInfo(activity, 3, "r-3", "Li", "4", "S4", 2, 0, "", "");
        assertEquals("roleUpdate", lastEvent().name);
        assertEquals("2", lastEvent().info.get("lv"));
        // Count taken before the calls that must add no event.
        int events = OneSDKAnalyticsAPI.getInstance().events().size();
        GameContext.SDK.submitUserInfo(activity, 2, "r-3", "Li", "4", "S4", 2, 0, "", "");
        // On channel 2, after initSDK, even a create adds nothing.
        channel(2);
        GameContext.SDK.initSDK(activity);
        GameContext.SDK.submitUserInfo(activity, 1, "r-4", "Li", "4", "S4", 1, 0, "", "");
        assertEquals(events, OneSDKAnalyticsAPI.getInstance().events().size());
    }

    /** The order the channel receives on channels 86 and 102; it answers unpaid. */
    @Test
    public void payHandsTheOrderToTheChannel() {
        startGame();
        // A role is created first, so the order carries its role name and server id.
        GameContext.SDK.submitUserInfo(activity, 1, "r-5", "Zhao", "7", "S7", 1, 0, "", "");
        channel(86);
        // On channel 86 the product name is the description and the count is 6 for price 68. ext
        // holds the game's order id as orderSn.
        GameContext.SDK.pay(activity, "gold68", "68 gold", 68, "r-5", 7);
        OrderParams order = SDKBase.getInstance(app).lastOrder();
        assertEquals("68 gold", order.get("productName"));
        assertEquals(6, order.get("productCount"));
        assertEquals(68, order.get("price"));
        assertEquals("Zhao", order.get("roleName"));
        assertEquals(7, order.get("serverId"));
        assertTrue((String) order.get("ext"), ((String) order.get("ext")).contains("\"orderSn\": \"gold68\""));
        // The channel answers unpaid. After idle, the failure reaches MobclickAgent's error list
        // with the order number SDKBase kept.
        idle();
        String report = MobclickAgent.errors().get(MobclickAgent.errors().size() - 1);
        assertTrue(report, report.startsWith("pay failed, orderId: " + order.get("orderNum")));

        // No initSDK here: pay reads the channel itself. On 102 the product id becomes the name
        // and the count is 1.
        channel(102);
        GameContext.SDK.pay(activity, "gold68", "68 gold", 68, "r-5", 7);
        order = SDKBase.getInstance(app).lastOrder();
        assertEquals("gold68", order.get("productName"));
        assertEquals(1, order.get("productCount"));
    }

    /** Back shows the exit dialog; cancel stays, confirm leaves. */
    @Test
    public void backKeyAsksBeforeLeaving() {
        startGame();
        // onKeyDown returns true, so back is consumed and the exit dialog shows instead of the
        // activity finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string("dialog_exit_game"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        // A second back builds a new dialog, fetched again as the latest.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** The customer-service page opens for the channel's user. */
    @Test
    public void showKfOpensTheServicePageForTheUser() {
        startGame();
        login("u1010");
        // USER_ID comes from the logged-in account, not an argument; ROLE_NAME comes from the last
        // argument.
        GameContext.SDK.ShowKF(activity, 1, 1, "Zhou");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SlyxServicerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("u1010", page.getStringExtra("USER_ID"));
        assertEquals("Zhou", page.getStringExtra("ROLE_NAME"));
    }

    /** Stop pauses the play-time heartbeat, start resumes it; destroy releases push and the activity SDK. */
    @Test
    public void lifecyclePausesTheHeartbeatAndDestroyReleases() {
        huaweiDevice();
        startGame();
        FatigueEndpoints.seedUser("u1011", null, 0);
        login("u1011");
        GameContext.SDK.enterGameSucess(activity, "r-11", "Sun", "3", "S3", 1, 0);
        // enterGameSucess starts the play-time timer; one FatigueTimer event for this user marks
        // it.
        Await.until(() -> fatigueEvents("FatigueTimer", "u1011") == 1);
        game.pause().stop();
        // The main looper's clock passes one heartbeat interval while the activity is stopped, and
        // the server must count none.
        shadowOf(Looper.getMainLooper()).idleFor(FatiguePlatform.HEART_INTERVAL_SECONDS + 1, TimeUnit.SECONDS);
        assertEquals(0, FatigueEndpoints.heartbeats("u1011"));
        game.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(FatiguePlatform.HEART_INTERVAL_SECONDS + 1, TimeUnit.SECONDS);
        // After restart and resume, the same advance yields exactly one heartbeat. The server
        // counts it asynchronously, hence the wait.
        Await.until(() -> FatigueEndpoints.heartbeats("u1011") == 1);

        game.pause().stop().destroy();
        // destroy clears the activity SDK's user info. It also unregisters every receiver whose
        // class name starts with PushAgent's name, nested classes included.
        assertNull(ActivitySDK.getInstance().getGameUserInfo());
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver().getClass().getName(), w.getBroadcastReceiver().getClass().getName().startsWith(PushAgent.class.getName()));
        }
    }

    /** The social SDK's start broadcast is answered with the game id. */
    @Test
    public void appRegisterAnswersWithTheGameId() {
        // The start broadcast is addressed to this package. The reply is read as the last
        // broadcast sent and must be a register action carrying the app id.
        app.sendBroadcast(new Intent(YXAPIBaseBroadcastReceiver.ACTION_START).setPackage(app.getPackageName()));
        idle();
        Intent answer = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(YXAPIBaseBroadcastReceiver.ACTION_REGISTER, answer.getAction());
        assertEquals("yx2077", answer.getStringExtra("appId"));
    }
}
