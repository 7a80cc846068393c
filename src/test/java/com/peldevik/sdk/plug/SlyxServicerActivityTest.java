/*
 * Checks SlyxServicerActivity as CmgePlugManager.showKf opens it from a plain activity. The showKf
 * helper asserts the started intent targets the page with FLAG_ACTIVITY_NEW_TASK, then builds the
 * page from that intent. pageOf takes the WebView as the first child of the content view. Tests
 * cover the URL the page loads and what the server shows for its token. They also cover a missing
 * network, a page opened before init, and the file chooser handing a picked file back to the page.
 */
package com.peldevik.sdk.plug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SlyxServicerActivityTest {
    private Activity game;

    @Before
    public void setUp() {
        StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** OneSdk.ShowKF's call; the page the game is sent to. */
    private SlyxServicerActivity showKf() {
        // The account name contains angle brackets so the server page must escape them; the URL
        // test checks that escaping.
        CmgePlugManager.getInstance().showKf(game, "10086", "acc<01>", "张三", "72", "游戏名", "cmge");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SlyxServicerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Built from the captured intent so the page receives the same extras showKf set.
        return Robolectric.buildActivity(SlyxServicerActivity.class, started).setup().get();
    }

    private static WebView pageOf(Activity page) {
        // Expects the content view's first child to be the WebView; any other layout throws a
        // ClassCastException here.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void servicePageLoadsUrlWithTokenTheServerReadsBack() throws Exception {
        // Init must succeed first, otherwise the page finishes without loading a URL.
        assertEquals(1, PlugTesting.init(RuntimeEnvironment.getApplication()));
        String url = shadowOf(pageOf(showKf())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://api.example/plugapi/service?token="));

        // Fetching the loaded URL shows what the server read back from the token: each field in
        // its own dd element, with acc<01> HTML-escaped.
        String page = PlugTesting.fetch(url);
        assertTrue(page, page.startsWith("200 "));
        assertTrue(page, page.contains("<dd id=\"userId\">10086</dd>"));
        assertTrue(page, page.contains("<dd id=\"username\">acc&lt;01&gt;</dd>"));
        assertTrue(page, page.contains("<dd id=\"nick_name\">张三</dd>"));
        assertTrue(page, page.contains("<dd id=\"gameId\">72</dd>"));
        assertTrue(page, page.contains("<dd id=\"game_name\">游戏名</dd>"));
        assertTrue(page, page.contains("<dd id=\"channelName\">cmge</dd>"));
    }

    @Test
    public void withoutNetworkOnlyToasts() {
        // With no active network, showKf only shows a toast and starts no activity.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CmgePlugManager.getInstance().showKf(game, "10086", "acc01", "张三", "72", "游戏名", "cmge");
        assertEquals("网络连接失败！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void beforeInitToastsAndFinishes() {
        // Without PlugTesting.init, the page still opens, then shows a toast and finishes itself.
        SlyxServicerActivity page = showKf();
        assertEquals("请初始化客服！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void pickedFileGoesBackToThePage() {
        assertEquals(1, PlugTesting.init(RuntimeEnvironment.getApplication()));
        SlyxServicerActivity page = showKf();
        WebView view = pageOf(page);
        // Single-slot holder so the lambda can store the array the callback receives.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        // The chrome client accepts the chooser request by returning true, and starts a
        // GET_CONTENT activity for result.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, new Params()));

        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        // A RESULT_OK answer with the file's Uri as data must reach the callback as a one-element
        // array.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    private static class Params extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
    }
}
