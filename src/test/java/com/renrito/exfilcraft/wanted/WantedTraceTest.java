package com.renrito.exfilcraft.wanted;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A carried head leaves a trace in the raid; viewers see it only from level 3, refreshed at the level's pace; a claim wipes it. */
class WantedTraceTest {
    private final Host host = Host.shared();

    private ServerLevel raid() {
        return host.server().getLevel(ModDimensions.raidLevelKey("nether"));
    }

    private void seconds(int n) {
        for (int i = 0; i < 20 * n; i++) host.tick();
    }

    @AfterEach
    void leave() {
        for (ServerPlayer p : List.copyOf(host.players())) {
            if (ModDimensions.isRaidLevel(p.level().dimension())) {
                p.teleportTo(host.server().overworld(), 0, 64, 0, Set.of(), 0f, 0f, false);
            }
        }
    }

    @Test
    void aCarriedHeadIsTracedAndViewersSeeItAtTheirLevelsPace() {
        ServerPlayer victim = host.login("traceVictim", false), carrier = host.login("traceCarrier", false),
                viewer = host.login("traceViewer", false);
        carrier.getInventory().add(WantedHead.create(victim, 4));
        carrier.setGameMode(GameType.CREATIVE); // the raid's hostiles leave them be: a hit would push them off the spot
        carrier.teleportTo(raid(), 700.5, 64, -300.5, Set.of(), 0f, 0f, false);
        viewer.teleportTo(raid(), 0.5, 64, 0.5, Set.of(), 0f, 0f, false);
        seconds(5);
        WantedData.HeadTrace t = WantedManager.headTrace(host.server(), victim.getUUID());
        assertNotNull(t, "every carrier is scanned within five seconds");
        assertEquals(700, t.x());
        assertEquals(-301, t.z());
        assertEquals(4, t.level());
        assertEquals(carrier.getUUID(), t.carrier().orElseThrow());
        assertEquals(raid().dimension().identifier().toString(), t.dimension());

        assertNull(WantedTracking.sampleFor(viewer, victim.getUUID(), raid(), 2), "nothing below level 3");
        WantedTracking.Sample first = WantedTracking.sampleFor(viewer, victim.getUUID(), raid(), 3);
        assertEquals(700, first.x());
        carrier.teleportTo(raid(), 900.5, 64, -300.5, Set.of(), 0f, 0f, false);
        assertEquals(first, WantedTracking.sampleFor(viewer, victim.getUUID(), raid(), 3), "not refreshed yet");
        for (int i = 0; i < WantedManager.trackRefreshTicks(6); i++) host.tick();
        assertEquals(first, WantedTracking.sampleFor(viewer, victim.getUUID(), raid(), 3), "level 3 waits minutes");
        assertEquals(900, WantedTracking.sampleFor(viewer, victim.getUUID(), raid(), 6).x(), "level 6 refreshes in seconds");

        WantedManager.logClaim(carrier, victim.getUUID(), "traceVictim", 4, 160);
        assertNull(WantedManager.headTrace(host.server(), victim.getUUID()));
        ServerPlayer op = host.login("traceOp", true);
        int from = op.getReceivedMessages().size();
        assertTrue(host.run(op, "exfilcraft wanted claims 200") >= 1);
        assertTrue(op.getReceivedMessages().subList(from, op.getReceivedMessages().size()).stream()
                .map(Component::getString).anyMatch(s -> s.endsWith("traceCarrier turned in traceVictim (level 4) for 160")));
    }
}
