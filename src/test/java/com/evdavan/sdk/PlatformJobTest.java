/*
 * Exercises the account SDK's public calls that open no login screen, with SdkTesting supplying
 * the game Activity and helpers that read the next started activity and its current fragment.
 * Accounts are set up by logging in directly through AccountApi against AccountEndpoints. The
 * result is saved with AccountManager, which is the store the SDK's queries answer from. A login
 * listener set in setUp records every status code the SDK reports in heard, so logout, stale
 * tokens and login completion are checked by the codes they produce. SdkTesting.finish runs after
 * every test.
 */
package com.evdavan.sdk;

import static com.evdavan.sdk.SdkTesting.next;
import static com.evdavan.sdk.SdkTesting.page;
import static com.evdavan.sdk.SdkTesting.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.db.RecordDao;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.ui.login.ServiceTermsFragment;
import com.evdavan.sdk.ui.login.TipsFragment;
import com.evdavan.sdk.util.NetworkUtil2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.AccountEndpoints;
import testutil.Await;

/** The account SDK's init and the calls that open no login screen, as a game makes them. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobTest {
    @After
    public void finish() {
        SdkTesting.finish();
    }

    private static final String PHONE = "13800138000";

    private Activity game;
    private final EvdavanPlatform sdk = EvdavanPlatform.getInstance();
    private final List<Integer> heard = new ArrayList<>();

    @Before
    public void setUp() {
        game = SdkTesting.start();
        // Every status the SDK reports to the login listener is appended to heard.
        sdk.setLoginListener(heard::add);
    }

    /** Logs a phone account in at the server and stores it as a finished login does. */
    private Account login() {
        // The phone user must exist at the server before the password login below can succeed.
        AccountEndpoints.addPhoneUser(PHONE, "secret1");
        // Logs in at the API directly, with no UI, and takes the account from the response data.
        Account account = new AccountApi(game).loginByPassword(PHONE, "secret1").getData();
        // Saving makes this account the stored current account that the SDK's queries read.
        AccountManager.saveAccount(game, account);
        return account;
    }

    @Test
    public void initAgreesTermsOnceAndKeepsTheChannel() throws Exception {
        // init throws IllegalArgumentException for a null callback, and in the next block for an
        // Application rather than an Activity.
        try {
            sdk.init(game, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            sdk.init(RuntimeEnvironment.getApplication(), result -> { });
            fail();
        } catch (IllegalArgumentException expected) {
        }
        List<Integer> finished = new ArrayList<>();
        sdk.init(game, finished::add);
        // The first init starts the terms screen as a new activity, so this waits for that start.
        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        BaseActivity terms = next(game);
        assertTrue(page(terms) instanceof ServiceTermsFragment);
        // init reports nothing until the terms are answered.
        assertTrue(finished.isEmpty());
        view(page(terms).getView(), "lib_serveTerms_agreeButton").performClick();
        // Agreeing reports result 0 to the init callback and finishes the terms activity.
        assertEquals(List.of(0), finished);
        assertTrue(terms.isFinishing());
        // With no asset file present, channel 9 is taken from the manifest meta-data.
        assertEquals(9, sdk.getChannelId(game));

        // The asset wins over the manifest; the terms agreed to are not asked again.
        File asset = new File("target/test-classes/assets/evdavan_game_sdk_opt.properties");
        asset.getParentFile().mkdirs();
        Files.write(asset.toPath(), "evdavan_channelId = 12\n".getBytes("UTF-8"));
        try {
            sdk.init(game, finished::add);
            Await.until(() -> finished.size() == 2);
        } finally {
            asset.delete();
        }
        // The second init answers 0 at once and starts no activity, because the terms were already
        // agreed.
        assertEquals(Integer.valueOf(0), finished.get(1));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(12, sdk.getChannelId(game));

        // Neither the asset nor any meta-data: channel 0.
        ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        Bundle metaData = app.metaData;
        app.metaData = null;
        try {
            sdk.init(game, finished::add);
            Await.until(() -> finished.size() == 3);
        } finally {
            app.metaData = metaData;
        }
        // With neither source present, the channel falls back to 0.
        assertEquals(0, sdk.getChannelId(game));
    }

    @Test
    public void accountCallsAnswerFromTheStoredAccount() {
        // Starts non-null, so that a null answer can be told from no answer.
        Account[] valid = {new Account()};
        // Before any login there is no account and status 0, and getValidAccount answers null
        // synchronously, since no wait comes before the check.
        assertNull(sdk.getCurrentAccount(game));
        assertEquals(0, sdk.getLoginStatus(game));
        assertFalse(sdk.isHasBindCellphone(game));
        sdk.getValidAccount(game, a -> valid[0] = a);
        assertNull(valid[0]);

        Account account = login();
        assertEquals(account.getUserId(), sdk.getCurrentAccount(game).getUserId());
        // Status 1 once an account is stored, and the phone binding is seen from that account.
        assertEquals(1, sdk.getLoginStatus(game));
        assertFalse(sdk.isCurrentAccountTemporary(game));
        assertTrue(sdk.isHasBindCellphone(game));
        assertFalse(sdk.isHasBindEmail(game));
        assertFalse(sdk.isHasIdentification(game));
        sdk.getValidAccount(game, a -> valid[0] = a);
        Await.until(() -> valid[0] != null);
        assertEquals(account.getUserId(), valid[0].getUserId());

        // Once the server expires the token, getValidAccount asks the server and answers null.
        AccountEndpoints.expireToken(account.getUserId());
        // Reset to non-null so that the wait below can detect the null answer.
        valid[0] = new Account();
        sdk.getValidAccount(game, a -> valid[0] = a);
        Await.until(() -> valid[0] == null);
    }

    @Test
    public void logoutAndAStaleTokenRemoveTheAccount() {
        login();
        sdk.logoutAccount(game);
        // Logout reports status 5 and clears both the SDK's current account and the one in
        // AccountDao.
        assertEquals(List.of(5), heard);
        assertNull(sdk.getCurrentAccount(game));
        assertNull(AccountDao.getInstance(game).getCurrentAccount());

        Account account = login();
        AccountEndpoints.expireToken(account.getUserId());
        // A record sync that meets the expired token also reports 5 and removes the account.
        CorePlatform.getInstance().syncRecords(game, null);
        Await.until(() -> heard.size() == 2);
        assertEquals(Integer.valueOf(5), heard.get(1));
        assertNull(sdk.getCurrentAccount(game));
    }

    @Test
    public void loginResultSyncsRecordsAndStoresTheLoginState() {
        Account account = login();
        AccountEndpoints.addRecord(account.getUserId(), 1, "first");
        AccountEndpoints.addRecord(account.getUserId(), 2, "second");
        assertFalse(CorePlatform.isLoggedInLocally(game));
        // Finishing the login with status 1 marks the login locally, syncs both seeded records
        // (last sync marks 2 and 1 are checked) and reports 1 once.
        CorePlatform.getInstance().onLoginProgressFinish(game, 1);
        Await.until(() -> CorePlatform.isLoggedInLocally(game)
                && RecordDao.getInstance(game).getLastSyncMark(account, 2) == 2);
        assertEquals(1, RecordDao.getInstance(game).getLastSyncMark(account, 1));
        assertEquals(List.of(1), heard);
    }

    @Test
    public void roleReceiversWifiLockAndSystemSettings() throws Exception {
        try {
            // An empty role name is rejected, while the same call with a name succeeds.
            sdk.setRoleAndServer(game, "r1", "", 3, "s3");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        sdk.setRoleAndServer(game, "r1", "Hero", 3, "s3");
        // The role name is stored in this preference file under role_name.
        assertEquals("Hero", game.getSharedPreferences("evdavan_preference_role_info", Context.MODE_PRIVATE)
                .getString("role_name", null));

        List<String> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        };
        EvdavanPlatform.registerReceiver(game, receiver, new String[] {EvdavanPlatform.ACTION_PC_LOIGN_SUCCESS_BROADCAST});
        // sendBroadcastSync delivers before it returns, so no wait is needed. The send after
        // unregistering must not arrive, which leaves one action in got.
        LocalBroadcastManager.getInstance(game).sendBroadcastSync(new Intent(EvdavanPlatform.ACTION_PC_LOIGN_SUCCESS_BROADCAST));
        EvdavanPlatform.unRegisterReceiver(game, receiver);
        LocalBroadcastManager.getInstance(game).sendBroadcastSync(new Intent(EvdavanPlatform.ACTION_PC_LOIGN_SUCCESS_BROADCAST));
        assertEquals(List.of(EvdavanPlatform.ACTION_PC_LOIGN_SUCCESS_BROADCAST), got);

        // The wifi lock is held only while wanted and logged in.
        sdk.setOpenWifiPowerLock(game, true);
        // The lock is wanted, but no one is logged in yet, so it is not held.
        assertFalse(wifiLockHeld());
        login();
        CorePlatform.getInstance().onLoginProgressFinish(game, 1);
        // Held once the login finishes, and released again on logout.
        assertTrue(wifiLockHeld());
        sdk.logoutAccount(game);
        assertFalse(wifiLockHeld());

        assertFalse(sdk.isFullScreen(game));
        sdk.setFullScreen(game, true);
        assertTrue(sdk.isFullScreen(game));
        sdk.hidePersonChargeInfo(game, true);
        assertTrue(sdk.isHidePersonChargeInfo(game));
        sdk.setDebugMode(game, true);
        // The device id must be non-empty and the same on a second call.
        String id = sdk.getDeviceId(game);
        assertFalse(id.isEmpty());
        assertEquals(id, sdk.getDeviceId(game));
        // The lifecycle hooks are called here only to show they run without throwing.
        sdk.onCreate("Game");
        sdk.onResume(game, "Game");
        sdk.onAttachedToWindow(game, "Game");
        sdk.onPause(game, "Game");
        sdk.onDestroy("Game");
    }

    private boolean wifiLockHeld() throws ReflectiveOperationException {
        // Reads the private lock field by reflection. A null field counts as not held.
        Field f = NetworkUtil2.class.getDeclaredField("mWifiLock");
        f.setAccessible(true);
        WifiManager.WifiLock lock = (WifiManager.WifiLock) f.get(NetworkUtil2.getInstance(game));
        return lock != null && lock.isHeld();
    }

    @Test
    public void pageOpensInContainerAndBackReturnsBelow() {
        // The customer page opens in a new ActivityContainer whose web fragment has a title bar.
        sdk.startCustomer(game);
        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        ActivityContainer host = next(game);
        Fragment web = page(host);
        assertTrue(web instanceof GameSupportWebviewFragment);
        assertNotNull(view(web.getView(), "lib_title_layout"));

        Bundle args = new Bundle();
        args.putString(TipsFragment.KEY_TIPS_CONTENT, "tip");
        // Switching to the tips fragment hides the web fragment instead of removing it.
        host.switchFragment(TipsFragment.class, args);
        Await.until(() -> page(host) instanceof TipsFragment);
        assertTrue(web.isHidden());
        assertNotNull(view(page(host).getView(), "lib_title_layout"));
        // Back brings the hidden web fragment into view again, and the container stays open.
        host.onBackPressed();
        Await.until(() -> page(host) == web);
        assertFalse(web.isHidden());
        assertFalse(host.isFinishing());
    }
}
