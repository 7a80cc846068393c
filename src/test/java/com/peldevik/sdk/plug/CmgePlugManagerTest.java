/*
 * Checks CmgePlugManager's init and its floating customer-service entry against StandInServer's
 * switch-config endpoints. Each test starts the server. tearDown resets SwitchConfigEndpoints so a
 * bad-MD5 or type setting does not reach the next test. Init results come from PlugTesting.init,
 * which blocks until the relateID arrives on the main thread.
 */
package com.peldevik.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;

import com.peldevik.sdk.plug.util.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.SwitchConfigEndpoints;

@RunWith(RobolectricTestRunner.class)
public class CmgePlugManagerTest {
    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        SwitchConfigEndpoints.reset();
    }

    @Test
    public void initFetchesSwitchConfigAndKeepsServiceUrl() {
        // relateID 1 is success, and the service URL is stored with its token.
        assertEquals(1, PlugTesting.init(app));
        assertTrue(ConfigUtil.getServiceUrl(app).startsWith("https://api.example/plugapi/service?token="));
    }

    @Test
    public void configWithWrongMd5IsRejected() {
        // A config whose MD5 does not match is refused: init reports INIT_FAIL and the stored URL
        // stays an empty string.
        SwitchConfigEndpoints.setBadMd5(true);
        assertEquals(InitRunnable.INIT_FAIL, PlugTesting.init(app));
        assertEquals("", ConfigUtil.getServiceUrl(app));
    }

    @Test
    public void initWithoutNetworkFails() {
        // With no active network, init reports INIT_FAIL and no URL is stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(InitRunnable.INIT_FAIL, PlugTesting.init(app));
        assertEquals("", ConfigUtil.getServiceUrl(app));
    }

    @Test
    public void floatingEntryOpensServicePageAndHides() {
        // The type set here turns the voice switch on, but only once init fetches the config;
        // before init the switch reads false.
        SwitchConfigEndpoints.setType("yttl001", 1);
        assertFalse(CmgePlugManager.getInstance().getYYVoiceSwitch(app));
        assertEquals(1, PlugTesting.init(app));
        assertTrue(CmgePlugManager.getInstance().getYYVoiceSwitch(app));

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The window manager shadow lists views added to windows. Removing the views present
        // before leaves exactly the one entry showKf adds.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getBaseContext().getSystemService(Context.WINDOW_SERVICE));
        List<View> before = windows.getViews();
        CmgePlugManager.getInstance().showKf(game, 0, 0, "10086", "acc01", "role1", "72", "游戏", "cmge");
        List<View> shown = new ArrayList<>(windows.getViews());
        shown.removeAll(before);
        assertEquals(1, shown.size());

        // Clicking the entry opens the service page with the user id and role name given to
        // showKf.
        shown.get(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SlyxServicerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("10086", started.getStringExtra("USER_ID"));
        assertEquals("role1", started.getStringExtra("ROLE_NAME"));

        // hideKf removes the entry, restoring the window list, and starts no activity.
        CmgePlugManager.getInstance().hideKf(game);
        assertEquals(before, windows.getViews());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
