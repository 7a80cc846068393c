/*
 * Drives the float icon through EvdavanPlatform and reads it back from the window manager. The
 * icon, its spread menu and the login tip each live in their own window, found by the id a window
 * contains: floatViewBg1, spread_content or message_content. Each test starts from
 * SdkTesting.start() and logs a server-seeded phone account in directly. The icon appears only
 * after login plus initAppInfo or onResume. idle() advances the main looper so delayed UI work,
 * such as docking after a drag, runs before the asserts.
 */
package com.evdavan.sdk.floatwindow;

import static com.evdavan.sdk.SdkTesting.next;
import static com.evdavan.sdk.SdkTesting.string;
import static com.evdavan.sdk.SdkTesting.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.FloatViewController;
import com.evdavan.sdk.SdkTesting;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.ui.forum.ForumInfoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import standin.AccountEndpoints;
import standin.StandInServer;
import testutil.Await;

/** The float window a logged-in game shows, its menu, its lifecycle and the login tip. */
@RunWith(RobolectricTestRunner.class)
public class FloatJobTest {
    /**
     * Runs after every test so queued network work finishes and the float view is gone before the
     * next test's start().
     */
    @After
    public void finish() {
        SdkTesting.finish();
    }

    /**
     * Taken when JUnit builds the test instance, before start() runs. That is safe because
     * SdkTesting resets this same object in place instead of replacing it.
     */
    private final EvdavanPlatform mPlatform = EvdavanPlatform.getInstance();

    /** Settings made before initAppInfo place and shape the icon of a logged-in game. */
    @Test
    public void initAppInfoShowsTheIconAsConfigured() {
        Activity game = SdkTesting.start();
        mPlatform.initAppInfo(game, StandInServer.APP_ID, "p");
        // Before login, initAppInfo adds no icon window.
        assertNull("no icon before login", icon(game));

        login(game);
        // These settings take effect only on the next initAppInfo. The second initAppInfo call
        // below is what applies them.
        mPlatform.setDirection(AbstractFloatView.Direction.RIGHT);
        mPlatform.setDirectionY(0.5f);
        mPlatform.setUseSmallFloatView(false);
        mPlatform.setFloatViewMenuHorizontal(game, false);
        mPlatform.initAppInfo(game, StandInServer.APP_ID, "p");
        idle(0);
        View icon = icon(game);
        assertEquals(View.VISIBLE, view(icon, "floatViewBg2").getVisibility());
        assertEquals(View.GONE, view(icon, "floatViewBg1").getVisibility());
        DisplayMetrics screen = game.getResources().getDisplayMetrics();
        WindowManager.LayoutParams at = params(icon);
        assertTrue(icon.getWidth() > 0);
        // RIGHT puts the icon's left edge at screen width minus icon width. For example, on a
        // 480-pixel-wide screen with a 60-pixel icon, x is 420.
        assertEquals(screen.widthPixels - icon.getWidth(), at.x);
        // A Y ratio of 0.5 maps to half the screen height in pixels.
        assertEquals(screen.heightPixels / 2, at.y);
        // If a tips window is showing, it shares the icon's y.
        for (View w : windows(game)) {
            if (view(w, "message_content") != null) {
                assertEquals("tips placed beside the icon", at.y, params(w).y);
            }
        }

        mPlatform.setFloatViewMenuHorizontal(game, true);
        mPlatform.initAppInfo(game, StandInServer.APP_ID, "p");
        assertEquals(View.VISIBLE, view(icon(game), "floatViewBg1").getVisibility());
        // The menu window may be hidden here, so it is looked up without the visibility filter.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view(spread(game, false), "spread_content")).getOrientation());

        mPlatform.setUseSmallFloatView(true);
        mPlatform.setFloatViewMenuHorizontal(game, true);
        // Asking for a horizontal menu on the small icon only raises the not-supported toast.
        assertEquals(string("lib_EvdavanPlatform_not_support"), ShadowToast.getTextOfLatestToast());
        mPlatform.initAppInfo(game, StandInServer.APP_ID, "p");
        assertEquals(View.VISIBLE, view(icon(game), "floatViewBg3").getVisibility());
        // After repeated initAppInfo calls there is still exactly one icon window. The small icon
        // shows floatViewBg3 inside the same window instead of adding another.
        assertEquals(1, count(game, "floatViewBg1"));
    }

    /** A tap spreads the menu on the icon's side; an item opens its page and the icon docks again. */
    @Test
    public void menuOpensCustomerServiceAndForum() {
        Activity game = SdkTesting.start();
        login(game);
        mPlatform.initAppInfo(game, StandInServer.APP_ID, "p");

        // The spread menu appears only after the looper has advanced past its delay.
        icon(game).performClick();
        idle(600);
        View menu = spread(game, true);
        // With the default direction, the icon sits at the left, so the menu opens on the left
        // side.
        assertEquals(Gravity.LEFT, params(menu).gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        menu.findViewWithTag("kefu_item_tag").performClick();
        // The customer-service page is started through network-bound work, so the test waits for
        // the intent before next() takes it.
        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        ActivityContainer kefu = next(game);
        assertTrue(SdkTesting.page(kefu) instanceof GameSupportWebviewFragment);
        idle(600);
        assertNull("menu folded", spread(game, true));
        // After an item opens its page, the menu folds and the icon docks back at x 0, fully
        // opaque.
        assertEquals(0, params(icon(game)).x);
        assertEquals(1f, icon(game).getAlpha(), 0f);

        icon(game).performClick();
        idle(600);
        spread(game, true).findViewWithTag("community_item_tag").performClick();
        // The forum page is started without waiting, so this item starts its host directly from
        // the click.
        ActivityContainer forum = next(game);
        assertTrue(SdkTesting.page(forum) instanceof ForumInfoFragment);
    }

    /** Pause hides the icon, resume shows it where it was, logout hides it for good. */
    @Test
    public void lifecycleAndLogoutShowAndHideTheIcon() {
        Activity game = SdkTesting.start();
        login(game);
        mPlatform.setDirection(AbstractFloatView.Direction.RIGHT);
        mPlatform.initAppInfo(game, StandInServer.APP_ID, "p");
        // The y before pausing is kept to show that onResume restores the same spot.
        int y = params(icon(game)).y;

        mPlatform.onPause(game, "Game");
        idle(0);
        // Pause removes all three kinds of window: icon, menu and tips.
        assertEquals(0, count(game, "floatViewBg1") + count(game, "spread_content") + count(game, "message_content"));
        mPlatform.onResume(game, "Game");
        idle(0);
        assertEquals(y, params(icon(game)).y);
        // The x is recomputed from the current icon width, still docked at the right edge.
        assertEquals(game.getResources().getDisplayMetrics().widthPixels - icon(game).getWidth(), params(icon(game)).x);

        mPlatform.logoutAccount(game);
        assertNull(icon(game));
        // After logout, onResume does not bring the icon back.
        mPlatform.onResume(game, "Game");
        assertNull("logged out: no icon", icon(game));

        // Starting the float view with the Application instead of an Activity only raises the
        // context-error toast.
        FloatViewController.startFloatView(RuntimeEnvironment.getApplication());
        assertEquals(string("lib_startFloatView_context_error"), ShadowToast.getTextOfLatestToast());

        login(game);
        mPlatform.onResume(game, "Game");
        assertNotNull(icon(game));
        // Hiding is tied to this Activity, so a later onResume of the same Activity keeps the icon
        // away.
        mPlatform.setHideFloatView(game, "1", false);
        assertNull(icon(game));
        mPlatform.onResume(game, "Game");
        assertNull("hidden on this activity", icon(game));
    }

    /** A draggable icon let go past the middle docks on the nearer (right) side. */
    @Test
    public void draggedIconDocksAtTheNearerSide() {
        Activity game = SdkTesting.start();
        login(game);
        // Dragging is allowed only after setCanAdsorbMove(true). The icon starts at x 0 on the
        // left edge.
        mPlatform.setCanAdsorbMove(true);
        mPlatform.initAppInfo(game, StandInServer.APP_ID, "p");
        idle(0);
        View icon = icon(game);
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int y = params(icon).y;
        touch(icon, MotionEvent.ACTION_DOWN, 5, y + 5);
        touch(icon, MotionEvent.ACTION_MOVE, width / 2 + 40, y + 5);
        // The icon follows the finger's movement from the down point. The finger goes from x 5 to
        // width/2 + 40, a shift of width/2 + 35 from x 0. On a 480-pixel screen, that puts x at
        // 275.
        assertEquals(width / 2 + 35, params(icon).x);
        touch(icon, MotionEvent.ACTION_UP, width / 2 + 40, y + 5);
        idle(600);
        // Released right of the middle, the icon docks at the right edge after the delay, and y
        // stays where the drag kept it.
        assertEquals(width - icon.getWidth(), params(icon).x);
        assertEquals(y, params(icon).y);
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time of 0 and a coordinate-only event are enough for the icon's touch handling.
        // The event comes from MotionEvent's pool, so it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The tip of a with-tip login shows in yellow beside the icon when the game resumes. */
    @Test
    public void loginTipShowsBesideTheIcon() {
        Activity game = SdkTesting.start();
        login(game);
        // The tip is stored at login and shown on the next onResume, not at this call.
        LoginManager.getInstance().completeLoginWithTip(game, "Set a password next time");
        mPlatform.onResume(game, "Game");
        idle(0);

        View tip = null;
        for (View w : windows(game)) {
            TextView title = view(w, "title");
            if (title != null && "Set a password next time".contentEquals(title.getText())) {
                tip = w;
                // The tip's title is drawn in this fixed colour.
                assertEquals(Color.parseColor("#D45C51"), title.getCurrentTextColor());
            }
        }
        assertNotNull(tip);
        WindowManager.LayoutParams at = params(tip);
        assertEquals(params(icon(game)).y, at.y);
        // The tip window starts where the icon ends: at the icon's width from the left edge, level
        // with the icon.
        assertEquals(icon(game).getWidth(), at.x);
    }

    /** Logs a seeded phone account in through the server and saves it, as LoginManager does. */
    private static void login(Activity game) {
        // Seeding the same phone on each call is harmless because every test starts from an
        // emptied server.
        AccountEndpoints.addPhoneUser("13800000012", "pass1234");
        Account account = new AccountApi(game).loginByPassword("13800000012", "pass1234").getData();
        assertNotNull(account);
        // Saving the account makes it the current one, which is the state the float icon checks
        // before showing.
        AccountManager.saveAccount(game, account);
    }

    private static List<View> windows(Activity game) {
        // Robolectric's window manager shadow lists every view added as a window, which is how the
        // icon, menu and tip windows are found.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        return wm.getViews();
    }

    private static int count(Activity game, String idName) {
        int n = 0;
        for (View w : windows(game)) {
            // A window counts when it contains a view with this id name, whether or not that view
            // is visible.
            n += view(w, idName) != null ? 1 : 0;
        }
        return n;
    }

    /** The float icon's window, or null when none is shown. */
    private static View icon(Activity game) {
        for (View w : windows(game)) {
            // floatViewBg1 exists in the icon layout even when it is GONE, so the icon window is
            // found in every icon style.
            if (view(w, "floatViewBg1") != null) {
                return w;
            }
        }
        return null;
    }

    /** The menu window that is shown (or, with visibleOnly false, any), or null. */
    private static View spread(Activity game, boolean visibleOnly) {
        for (View w : windows(game)) {
            // With visibleOnly true, a folded menu window that stays attached but hidden counts as
            // absent.
            if (view(w, "spread_content") != null && (!visibleOnly || w.getVisibility() == View.VISIBLE)) {
                return w;
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static void idle(long millis) {
        // idleFor runs tasks due within the span, and the extra idle() runs what those tasks
        // posted for now. idle(0) therefore flushes only pending work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
