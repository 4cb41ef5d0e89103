/*
 * Checks the raid's fog of war, working from one world structure at (3000, 3000) and two players.
 * After each direct RaidDiscovery.tick, it checks whether the site counts as discovered for each
 * player's UUID and how far the scout's postResetChunksExplored metric grew. At 70 blocks off the
 * site stays hidden, while at 60 it is revealed for the scout only. The chunk count rises for the
 * first chunk, not for the same chunk again, and once more for a new chunk.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Fog of war: a raider reveals a site for himself by coming near it, and each new chunk walked counts once. */
class RaidDiscoveryTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        // The structure list is emptied before players leave, so the site does not remain in the
        // shared overworld raid data.
        RaidData.get(RaidLevels.level(host, "overworld")).setWorldStructures(List.of());
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    @Test
    void aSiteIsRevealedOnlyToTheRaiderWhoCameWithinItsRadiusAndChunksCountOnce() {
        ServerPlayer scout = host.login("fogScout", false);
        ServerPlayer other = host.login("fogOther", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        data.setWorldStructures(List.of(new WorldStructure(3000, 60, 3000, 2, 1, "")));
        scout.teleportTo(raid, 3070.5, 60, 3000.5, Set.of(), 0, 0, true);
        // The second player stays 200 blocks off, so the site is never revealed for him.
        other.teleportTo(raid, 3200.5, 60, 3000.5, Set.of(), 0, 0, true);
        // A baseline, because the metric may already hold counts from earlier tests; only the
        // increase is checked.
        long chunks = ModAttachments.getMetrics(scout).postResetChunksExplored;
        RaidDiscovery.tick(raid, data);
        assertFalse(RaidDiscovery.isDiscovered(data, scout.getUUID(), 3000, 3000), "70 blocks off: still fogged");
        assertEquals(chunks + 1, ModAttachments.getMetrics(scout).postResetChunksExplored);

        // x 3060.5 lies in chunk 191 (blocks 3056 to 3071), the same chunk as 3070.5, so the count
        // must not rise.
        scout.teleportTo(raid, 3060.5, 60, 3000.5, Set.of(), 0, 0, true);
        RaidDiscovery.tick(raid, data);
        assertTrue(RaidDiscovery.isDiscovered(data, scout.getUUID(), 3000, 3000));
        assertFalse(RaidDiscovery.isDiscovered(data, other.getUUID(), 3000, 3000), "revealed for the scout only");
        assertEquals(chunks + 1, ModAttachments.getMetrics(scout).postResetChunksExplored, "the same chunk counts once");
        // x 3040.5 lies in chunk 190 (blocks 3040 to 3055), a new chunk, so the count rises by
        // one.
        scout.teleportTo(raid, 3040.5, 60, 3000.5, Set.of(), 0, 0, true);
        RaidDiscovery.tick(raid, data);
        assertEquals(chunks + 2, ModAttachments.getMetrics(scout).postResetChunksExplored);
    }
}
