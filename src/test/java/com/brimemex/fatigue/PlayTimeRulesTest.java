/*
 * Checks the verdict the fatigue library gives at role login and on each heartbeat, for users, key
 * errors and server failures set up through FatigueEndpoints. Each test logs a role in through
 * roleLogin and then advances the main looper clock in whole heartbeat periods with passMinutes.
 * It then reads the collected verdicts in checks, the server's heartbeat count or whether a task
 * is still queued. Tests that leave the timer running end with afterRoleLogout and idle, so no
 * beat is left queued.
 */
package com.brimemex.fatigue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FatigueEndpoints;
import standin.StandInServer;
import testutil.Await;

/** Which verdict the game gets, and when the heartbeat runs. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeRulesTest extends FatigueTestBase {

    @Test
    public void anAdultPlaysOnWithoutHeartbeat() {
        FatigueEndpoints.seedUser("rule-adult", true, 500);
        Object[] login = roleLogin("rule-adult", 1);
        assertEquals("continue", login[0]);
        // Account type 2 is what the library reports for a user seeded with identity true.
        assertEquals(2, ((FatigueManageBaseInfo) login[1]).getAccountType());
        // An empty queue means no heartbeat timer was started. The two periods that pass next
        // confirm that the server counted no beats.
        assertTrue(nothingScheduled());
        passMinutes(2 * BEAT_MINUTES);
        assertEquals(0, FatigueEndpoints.heartbeats("rule-adult"));
    }

    @Test
    public void aGuestWhoseTrialIsUsedUpIsForbiddenAtRoleLogin() {
        // A null identity with exactly GUEST_MINUTES already played leaves no trial time.
        FatigueEndpoints.seedUser("rule-guest", null, FatigueEndpoints.GUEST_MINUTES);
        Object[] login = roleLogin("rule-guest", 1);
        assertEquals("forbid", login[0]);
        FatigueManageBaseInfo info = (FatigueManageBaseInfo) login[1];
        assertEquals(1, info.getStatus());
        assertEquals("游客体验时间已用完，请完成实名认证后继续游戏", info.getBannedReason());
        assertTrue(nothingScheduled());
    }

    @Test
    public void aRefusedRequestForbidsWithAReason() {
        // A key the server doesn't know for this app: every sign is wrong (code 1001).
        init(new StringBuilder(StandInServer.APP_KEY).reverse().toString());
        final FatigueManageBaseInfo[] pre = new FatigueManageBaseInfo[1];
        API.beforeRoleLogin(activity, "rule-badsign", info -> pre[0] = info);
        Await.until(() -> pre[0] != null);
        // Status 1 goes with a forbid verdict, as in the guest test. The refusal must also carry a
        // non-empty reason.
        assertEquals(1, pre[0].getStatus());
        assertFalse(pre[0].getBannedReason().isEmpty());

        Object[] login = roleLogin("rule-badsign", 1);
        assertEquals("forbid", login[0]);
        assertEquals(1, ((FatigueManageBaseInfo) login[1]).getStatus());
    }

    @Test
    public void aServerSystemErrorPassesAndTheTimerStarts() {
        FatigueEndpoints.seedUser("rule-busy", null, FatigueEndpoints.GUEST_MINUTES);
        // The flag is cleared in finally, so a failed assertion cannot leave the server returning
        // errors for later tests.
        FatigueEndpoints.setSystemError(true);
        try {
            Object[] login = roleLogin("rule-busy", 1);
            assertEquals("continue", login[0]);
            // Status 0 together with continue: a system error lets play go on, and the queued task
            // shows that the timer started anyway.
            assertEquals(0, ((FatigueManageBaseInfo) login[1]).getStatus());
            assertFalse(nothingScheduled());
        } finally {
            FatigueEndpoints.setSystemError(false);
        }
        // Logout followed by idle cancels the timer this test left running.
        API.afterRoleLogout();
        idle();
    }

    @Test
    public void aNetworkErrorPassesAndTheHeartbeatGoesOn() {
        assertEquals("continue", roleLogin("rule-offline", 1)[0]);
        // While the endpoint is broken, the first beat fails at the network level. The library
        // still answers continue with status 0 and keeps the timer queued.
        FatigueEndpoints.setBroken(true);
        try {
            passMinutes(BEAT_MINUTES);
            Await.until(() -> checks.size() == 1);
        } finally {
            FatigueEndpoints.setBroken(false);
        }
        assertEquals("continue", checks.get(0));
        assertEquals(0, checkInfos.get(0).getStatus());
        assertFalse(nothingScheduled());

        passMinutes(BEAT_MINUTES);
        Await.until(() -> checks.size() == 2);
        // Two beats have fired but the server counted only one, because the first never reached
        // it.
        assertEquals(1, FatigueEndpoints.heartbeats("rule-offline"));
        API.afterRoleLogout();
        idle();
    }

    @Test
    public void aHeartbeatThatClosesTheTimerEndsTheBeats() {
        assertEquals("continue", roleLogin("rule-grown-up", 1)[0]);
        // The guest's identity is saved as an adult's meanwhile.
        FatigueEndpoints.seedUser("rule-grown-up", true, 0);
        passMinutes(BEAT_MINUTES);
        Await.until(() -> checks.size() == 1);
        assertEquals("continue", checks.get(0));
        // After that beat answers continue, nothing is queued, so the server's reply ended the
        // timer.
        assertTrue(nothingScheduled());
    }

    @Test
    public void roleLogoutStopsTheHeartbeat() {
        assertEquals("continue", roleLogin("rule-logout", 1)[0]);
        assertFalse(nothingScheduled());
        API.afterRoleLogout();
        idle();
        // After logout the queue is empty, and two more periods bring neither server beats nor
        // verdicts.
        assertTrue(nothingScheduled());
        passMinutes(2 * BEAT_MINUTES);
        assertEquals(0, FatigueEndpoints.heartbeats("rule-logout"));
        assertTrue(checks.isEmpty());
    }
}
