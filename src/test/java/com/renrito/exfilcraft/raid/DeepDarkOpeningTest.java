/*
 * Checks RaidManager.openOrQueueDeepDark against the three states of the shared DeepDarkState. If
 * the Deep Dark is closed but its level is usable, the call opens it, resets its elapsed clock and
 * messages the raid. If its level is in teardown, the opening is only queued. If it is already
 * open, a restart is queued only when the host raid has at least 1200 ticks left. Unlike the other
 * tests, teardown here restores both raid levels after every test, so each case starts from fresh
 * levels and cleared flags.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.said;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The centre objective opening the Deep Dark: opened at once, queued while it is closed, restart queued while open. */
class DeepDarkOpeningTest {
    private final Host host = Host.shared();

    @AfterEach
    void handBack() {
        DeepDarkState st = DeepDarkState.get(host.server());
        st.setEarnedOpen(false);
        st.setPendingOpen(false);
        st.setRestartQueued(false);
        RaidLevels.leaveRaids(host);
        // Restoring after each test, not once at the end, keeps one case's elapsed ticks and phase
        // from leaking into the next.
        RaidLevels.restore(host, "overworld", "deepdark");
    }

    @Test
    void anOpenDeepDarkOpensAtOnceWithAFullClockAndTheRaidIsTold() {
        ServerPlayer p = host.login("deepDarkOpened", false);
        ServerLevel ow = fresh(host, "overworld", zone(0, 1_000_000));
        p.teleportTo(ow, 0.5, 64, 0.5, Set.of(), 0, 0, true);
        ServerLevel dd = fresh(host, "deepdark", zone(0, 1_000_000));
        // Pushes the Deep Dark clock forward, so resetting it to 0 shows that opening grants the
        // full window.
        RaidData.get(dd).setElapsedTicks(5000);
        DeepDarkState.get(host.server()).setEarnedOpen(false);
        // Only messages received after this index are checked, so messages from login or earlier
        // tests are ignored.
        int from = p.getReceivedMessages().size();
        RaidManager.openOrQueueDeepDark(host.server(), ow, RaidData.get(ow), true);
        DeepDarkState st = DeepDarkState.get(host.server());
        assertTrue(st.earnedOpen());
        assertFalse(st.pendingOpen());
        assertEquals(0, RaidData.get(dd).elapsedTicks());
        assertTrue(said(p, from).contains("The Deep Dark portal has opened. It closes in "), said(p, from));
    }

    @Test
    void aClosedDeepDarkIsQueuedToOpen() {
        ServerLevel ow = fresh(host, "overworld", zone(0, 1_000_000));
        ServerLevel dd = fresh(host, "deepdark", zone(0, 1_000_000));
        // A level in teardown cannot be opened, so the call must record a pending opening instead
        // of opening it.
        RaidData.get(dd).setPhase(RaidPhase.TEARDOWN);
        RaidManager.openOrQueueDeepDark(host.server(), ow, RaidData.get(ow), false);
        DeepDarkState st = DeepDarkState.get(host.server());
        assertFalse(st.earnedOpen());
        assertTrue(st.pendingOpen());
    }

    @Test
    void anAlreadyOpenDeepDarkQueuesARestartOnlyWithAMinuteLeftInTheHostRaid() {
        ServerLevel ow = fresh(host, "overworld", zone(0, 1_000_000));
        fresh(host, "deepdark", zone(0, 1_000_000));
        DeepDarkState st = DeepDarkState.get(host.server());
        st.setEarnedOpen(true);
        // With elapsed set to window-1199 only 1199 ticks remain, just under one minute at 20
        // ticks per second, so no restart is queued.
        RaidData.get(ow).setElapsedTicks(RaidManager.windowTicks(ow) - 1199);
        RaidManager.openOrQueueDeepDark(host.server(), ow, RaidData.get(ow), false);
        assertFalse(st.restartQueued());
        // With exactly 1200 ticks, one minute, remaining the boundary is met and the restart is
        // queued.
        RaidData.get(ow).setElapsedTicks(RaidManager.windowTicks(ow) - 1200);
        RaidManager.openOrQueueDeepDark(host.server(), ow, RaidData.get(ow), false);
        assertTrue(st.restartQueued());
    }
}
