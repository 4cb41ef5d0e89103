/*
 * Checks the telemetry file that a raid writes under the game directory at window end, by counting
 * its lines before and after. The first test samples a player in the phoenix raid for 21 ticks,
 * ends the window and reads the two new JSON lines. The second calls RaidTelemetry's tick and
 * onWindowEnd directly. It shows that nothing is written for an empty raid, or for a window that
 * ends while telemetry is off. The config switch is restored in finally.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** With telemetry on, a visited raid's window end appends where its raiders went and what the map held. */
class RaidTelemetryTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "phoenix");
    }

    private static List<String> lines(Path file) throws Exception {
        // A missing file counts as zero lines, so the very first run still has a baseline.
        return Files.exists(file) ? Files.readAllLines(file) : List.of();
    }

    @Test
    void aVisitedWindowEndAppendsTheExplorationHistogramAndThePlacementsOriginRelative() throws Exception {
        Path file = FMLPaths.GAMEDIR.get().resolve("exfilcraft-telemetry.jsonl");
        int before = lines(file).size();
        ServerPlayer p = host.login("telemetryScout", false);
        ServerLevel home = p.level();
        ServerLevel raid = fresh(host, "phoenix");
        int[] o = RaidManager.effectiveOrigin(raid);
        RaidData data = RaidData.get(raid);
        // One zone at origin + (40, 64, -24). These offsets come back unchanged in the placements
        // line, which shows placements are written relative to the origin.
        data.setZones(List.of(new RaidZone(o[0] + 40, 64, o[1] - 24, 1_000_000, true)));
        data.setVisitedSinceReset(true);
        boolean was = ExfilCraftConfig.RAID_TELEMETRY_ENABLED.get();
        ExfilCraftConfig.RAID_TELEMETRY_ENABLED.set(true);
        try {
            p.teleportTo(raid, o[0] + 33.5, 64, o[1] + 17.5, Set.of(), 0, 0, true);
            // The player spends 21 ticks at origin + (33.5, 17.5), the chunk that the exploration
            // histogram must list.
            for (int i = 0; i < 21; i++) host.tick();
            p.teleportTo(home, 0.5, 80, 0.5, Set.of(), 0, 0, true);
            // One tick before the end, with the player already sent home, so the next tick closes
            // the window on an empty raid.
            data.setElapsedTicks(RaidManager.windowTicks(raid) - 1);
            host.tick();
        } finally {
            ExfilCraftConfig.RAID_TELEMETRY_ENABLED.set(was);
        }
        List<String> added = lines(file).subList(before, lines(file).size());
        assertEquals(2, added.size(), added.toString());
        String exploration = added.get(0), placements = added.get(1);
        String dim = raid.dimension().identifier().toString();
        assertTrue(exploration.startsWith("{\"type\":\"exploration\""), exploration);
        assertTrue(exploration.contains("\"dim\":\"" + dim + "\""), exploration);
        assertTrue(exploration.contains("\"distinctPlayers\":1,\"peakPlayers\":1"), exploration);
        // Chunk offset from the origin's chunk. With an origin of (0, 0), (33 >> 4) - 0 = 2 and
        // (17 >> 4) - 0 = 1, so the histogram starts [[2,1,.
        int relX = ((o[0] + 33) >> 4) - (o[0] >> 4), relZ = ((o[1] + 17) >> 4) - (o[1] >> 4);
        assertTrue(exploration.contains("\"chunks\":[[" + relX + "," + relZ + ","), exploration);
        assertTrue(placements.startsWith("{\"type\":\"placements\""), placements);
        assertTrue(placements.contains("{\"kind\":\"extraction_zone\",\"x\":40,\"y\":64,\"z\":-24}"), placements);

        // Waits for the ended raid to reset and reopen, so later tests find the phoenix map open.
        Ticking.until(() -> RaidLevels.level(host, "phoenix") != null && !RaidManager.isResetting("phoenix")
                && RaidData.get(RaidLevels.level(host, "phoenix")).phase() == RaidPhase.OPEN);
        assertEquals(RaidPhase.OPEN, RaidData.get(RaidLevels.level(host, "phoenix")).phase());
    }

    @Test
    void aWindowSampledWhileOnIsDroppedUnwrittenWhenTelemetryIsTurnedOffBeforeItsEnd() throws Exception {
        Path file = FMLPaths.GAMEDIR.get().resolve("exfilcraft-telemetry.jsonl");
        int before = lines(file).size();
        ServerPlayer p = host.login("telemetryQuitter", false);
        ServerLevel raid = fresh(host, "phoenix");
        RaidData data = RaidData.get(raid);
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        boolean was = ExfilCraftConfig.RAID_TELEMETRY_ENABLED.get();
        try {
            ExfilCraftConfig.RAID_TELEMETRY_ENABLED.set(true);
            // Two window ends around a tick with nobody inside; neither one writes a line.
            RaidTelemetry.onWindowEnd(raid, data, map);
            RaidTelemetry.tick(raid);
            RaidTelemetry.onWindowEnd(raid, data, map);
            assertEquals(before, lines(file).size(), "an empty raid writes nothing");
            p.teleportTo(raid, 0.5, 64, 0.5, Set.of(), 0, 0, true);
            RaidTelemetry.tick(raid);
            // The window sampled with the player inside ends while telemetry is off. The later
            // window end, with telemetry back on, still writes nothing.
            ExfilCraftConfig.RAID_TELEMETRY_ENABLED.set(false);
            RaidTelemetry.onWindowEnd(raid, data, map);
            ExfilCraftConfig.RAID_TELEMETRY_ENABLED.set(true);
            RaidTelemetry.onWindowEnd(raid, data, map);
            assertEquals(before, lines(file).size(), "the sampled window was discarded, not carried over");
        } finally {
            ExfilCraftConfig.RAID_TELEMETRY_ENABLED.set(was);
        }
    }
}
