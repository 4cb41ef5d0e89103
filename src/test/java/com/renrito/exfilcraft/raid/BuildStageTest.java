/*
 * Checks the build stage shown in the map list. A map starts open with an empty stage. Arming its
 * warmup lists it as planning in the WARMUP phase. Once the warmup finishes and the phase becomes
 * OPEN, the stage is empty again. The "phoenix" map is restored after all tests.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.MapListPayload;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.RequestMapListPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The map list names the build stage of a map that is preparing, and nothing once it is open. */
class BuildStageTest {
    private final Host host = Host.shared();

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "phoenix");
    }

    /**
     * Sends a map list request and reads the most recent list payload the player got back.
     * orElseThrow fails the test if the map is missing from it.
     */
    private MapListPayload.Entry listed(ServerPlayer p, String mapId) {
        Net.send(p, new RequestMapListPayload());
        MapListPayload list = Net.got(p, MapListPayload.class).getLast();
        return list.entries().stream().filter(e -> e.id().equals(mapId)).findFirst().orElseThrow();
    }

    @Test
    void aMapArmedForWarmupIsListedAsPlanningThenWithoutAStageOnceOpen() {
        ServerPlayer p = host.login("stageWatcher", false);
        ServerLevel raid = fresh(host, "phoenix");
        // Marks the map open first, so the listing starts from an open map without a build stage.
        BuildTimer.open("phoenix");
        assertEquals("", listed(p, "phoenix").stage(), "an open map has no build stage");
        // A fresh level has no layout yet, so arming succeeds and puts the map into warmup.
        assertTrue(RaidManager.armWarmupIfLayoutMissing(host.server(), raid));
        MapListPayload.Entry warming = listed(p, "phoenix");
        assertEquals("Planning the map", warming.stage());
        assertEquals(RaidPhase.WARMUP.ordinal(), warming.phase());
        RaidData data = RaidData.get(raid);
        // Ticks the server until the warmup phase ends. The only accepted outcome is OPEN.
        Ticking.until(() -> data.phase() != RaidPhase.WARMUP);
        assertEquals(RaidPhase.OPEN, data.phase());
        assertEquals("", listed(p, "phoenix").stage());
    }
}
