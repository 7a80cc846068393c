/*
 * Gives every fatigue test the same starting point: StandInServer is running, an Activity is built
 * and marked as in front through onStart, and the library is initialised with the server's key.
 * Heartbeat verdicts come in through the init callback, which appends to checks and checkInfos
 * together, so index i of both lists describes the same beat. A role login waits through Await
 * until one of its callbacks fires. The Robolectric main looper is driven only by hand through
 * idle and passMinutes, and that is also how the heartbeat timer is made to fire.
 */
package com.brimemex.fatigue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManagerApi;
import com.brimemex.fatigue.open.IFatigueCheckCallback;
import com.brimemex.fatigue.open.IRoleCheckCallback;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import testutil.Await;

/** Starts the stand-in server and an Activity, and inits the library as the game does. */
abstract class FatigueTestBase {
    static final FatigueManagerApi API = FatigueManagerApi.INSTANCE;
    /**
     * Integer division drops leftover seconds, so an interval of 90 seconds would give 1 minute
     * here and 30 seconds would give 0.
     */
    static final long BEAT_MINUTES = FatiguePlatform.HEART_INTERVAL_SECONDS / 60;
    Activity activity;
    /** Heartbeat outcomes: "continue"/"forbid" with the info given. */
    final List<String> checks = new ArrayList<>();
    /**
     * Kept in step with checks: each callback adds its label and then its info, so both lists
     * always have the same length.
     */
    final List<FatigueManageBaseInfo> checkInfos = new ArrayList<>();

    @Before
    public void startActivity() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is in front, as after the game's onStart.
        API.onStart();
        init(StandInServer.APP_KEY);
    }

    void init(String appKey) {
        API.init(activity, "1.7.9", StandInServer.APP_ID, appKey, 90, new IFatigueCheckCallback() {
            @Override
            public void fobidGame(FatigueManageBaseInfo info) {
                checks.add("forbid");
                checkInfos.add(info);
            }

            @Override
            public void continueGame(FatigueManageBaseInfo info) {
                checks.add("continue");
                checkInfos.add(info);
            }
        });
        // Drains what init posted to the main looper, so its setup has run before the test goes
        // on.
        idle();
    }

    /** Logs a role in; returns "continue" or "forbid" and the verdict read inside the callback. */
    Object[] roleLogin(String userId, int serverId) {
        // Slot 0 holds the verdict label and slot 1 the info read inside the callback. Slot 1 is
        // written first, so once Await sees slot 0 set, both slots are filled.
        final Object[] out = new Object[2];
        API.afterRoleLogin(activity, userId, serverId, "role-" + userId, new IRoleCheckCallback() {
            @Override
            public void continueGame() {
                out[1] = API.getFatigueManageBaseInfo();
                out[0] = "continue";
            }

            @Override
            public void fobidGame() {
                out[1] = API.getFatigueManageBaseInfo();
                out[0] = "forbid";
            }
        });
        // The answer can come after afterRoleLogin returns, so this waits until either callback
        // has run.
        Await.until(() -> out[0] != null);
        return out;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock on (the heartbeat timer runs on it). */
    static void passMinutes(long minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(minutes, TimeUnit.MINUTES);
    }

    /** True when nothing is waiting on the main looper (no heartbeat scheduled). */
    static boolean nothingScheduled() {
        // A zero duration means the queue holds no future task, which these tests read as no
        // pending heartbeat.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO);
    }

    <T extends View> T view(Dialog dialog, String idName) {
        // Looks the id up by name at run time through getIdentifier, so the tests need no
        // generated R class.
        return dialog.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }
}
