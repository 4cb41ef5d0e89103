package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import java.lang.reflect.Field;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A server tick gap at or over LAG_SPIKE_THRESHOLD_MS makes players immune for LAG_SPIKE_GRACE_SECONDS. */
class LagSpikeTest {
    private final Host host = Host.shared();

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    // The previous tick started gapMs ago, as if the server had hung that long.
    private void tickAfterGap(long gapMs) throws Exception {
        setStatic(ServerTickHandler.class, "lastTickNanos", System.nanoTime() - gapMs * 1_000_000L);
        host.tick();
    }

    private boolean hitIsCancelled(ServerPlayer p) {
        p.setHealth(p.getMaxHealth());
        p.invulnerableTime = 0; // out of the last hit's hurt cooldown
        return !p.hurtServer(p.level(), p.damageSources().source(DamageTypes.GENERIC), 4f);
    }

    @AfterEach
    void disarm() throws Exception {
        setStatic(LagSpikeProtectionHandler.class, "spikeImmunityUntilTick", -1);
    }

    @Test
    void spikeCancelsPlayerDamageForTheGraceWindowOnly() throws Exception {
        ServerPlayer p = host.login("lagSpikeVictim", false);
        disarm();
        long threshold = ExfilCraftConfig.LAG_SPIKE_THRESHOLD_MS.get();
        tickAfterGap(threshold - 200);
        assertFalse(hitIsCancelled(p), "a gap under the threshold is no spike");
        tickAfterGap(threshold + 200);
        assertTrue(hitIsCancelled(p));
        Field until = LagSpikeProtectionHandler.class.getDeclaredField("spikeImmunityUntilTick");
        until.setAccessible(true);
        int grace = ExfilCraftConfig.LAG_SPIKE_GRACE_SECONDS.get() * 20;
        // armed on the spike tick's Pre event, before the server's tick counter moved on
        assertEquals(host.server().getTickCount() - 1 + grace, until.getInt(null));
        LagSpikeProtectionHandler.armImmunity(0);
        assertEquals(host.server().getTickCount() - 1 + grace, until.getInt(null), "never shortened");
        until.setInt(null, host.server().getTickCount() - 1);
        assertFalse(hitIsCancelled(p), "over once the window has passed");
    }

    @Test
    void switchedOffProtectionNeverCancels() throws Exception {
        ServerPlayer p = host.login("lagSpikeOff", false);
        tickAfterGap(ExfilCraftConfig.LAG_SPIKE_THRESHOLD_MS.get() + 500);
        ExfilCraftConfig.LAG_SPIKE_PROTECTION_ENABLED.set(false);
        try {
            assertFalse(hitIsCancelled(p));
        } finally {
            ExfilCraftConfig.LAG_SPIKE_PROTECTION_ENABLED.set(true);
        }
        assertTrue(hitIsCancelled(p));
    }

    @Test
    void aWindowArmedByTheServerBeforeARestartDoesNotCoverTheNextOne() {
        LagSpikeProtectionHandler.armImmunity(Integer.MAX_VALUE);
        host.restart();
        assertFalse(hitIsCancelled(host.login("lagSpikeRestarted", false)), "its tick count starts again at zero");
    }
}
