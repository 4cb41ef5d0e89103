/*
 * Posts a ServerStoppedEvent by hand on the still-running shared server and checks that handlers
 * clear the overworld's deferred work and its sandstorm. The test first waits for other queued
 * work to drain and is skipped if any remains, because the stop event would discard that work too.
 * Rain is switched on and ticked to start a storm; the finally block turns it off and ticks again
 * so later tests see calm weather.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.DeferredWork;
import com.renrito.exfilcraft.weather.SandstormManager;
import java.util.concurrent.atomic.AtomicBoolean;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.Test;

/** ServerStateReset: a stopped server leaves no queued world work and no storm behind for the next start. */
class ServerStateResetTest {
    private final Host host = Host.shared();

    /**
     * True while any loaded level still has deferred work, checked by dimension key.
     */
    private boolean anyQueued() {
        for (ServerLevel l : host.server().getAllLevels()) if (DeferredWork.isBusy(l.dimension())) return true;
        return false;
    }

    @Test
    void stoppingDropsQueuedWorkAndStorms() {
        // Queued work drains under a wall-clock budget per tick: wait on the clock, not a tick count.
        Ticking.until(() -> !anyQueued());
        assumeTrue(!anyQueued(), "other queued world work would be lost");
        ServerLevel ow = host.server().overworld();
        AtomicBoolean ran = new AtomicBoolean();
        try {
            ow.setRaining(true);
            // Twenty ticks let the rain turn into an active storm before the stop.
            for (int i = 0; i < 20; i++) host.tick();
            assertTrue(SandstormManager.active(ow));
            DeferredWork.submit(ow, () -> ran.set(true));
            assertTrue(DeferredWork.isBusy(ow.dimension()));

            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(host.server()));
            assertFalse(DeferredWork.isBusy(ow.dimension()));
            assertFalse(SandstormManager.active(ow));
            assertEquals(0f, SandstormManager.windYaw(ow));
            // One more tick would run the task if it were still queued.
            host.tick();
            assertFalse(ran.get(), "the dropped task never runs");
        } finally {
            ow.setRaining(false);
            for (int i = 0; i < 20; i++) host.tick();
        }
    }
}
