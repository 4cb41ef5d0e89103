/*
 * Checks that the raid map marks the ocean monument only for a player on the fisherman's quest.
 * Both players stand in the same fresh raid level, which holds one monument, and each requests map
 * data. The last snapshot sent to each is searched for a point labelled Ocean Monument. The
 * monument list is cleared after each test, and the overworld raid level is restored after all.
 */
package com.renrito.exfilcraft.quest;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.network.RequestMapDataPayload;
import com.renrito.exfilcraft.raid.Monument;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidLevels;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The fisherman's monument quest on the shipped data: while it runs, the raid map marks the ocean monument. */
class FishermanMonumentTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidData.get(RaidLevels.level(host, "overworld")).setMonuments(List.of());
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    /**
     * Sends a map request as the client would, then reads the newest snapshot the player received,
     * so an earlier snapshot cannot answer.
     */
    private static boolean monumentOnMap(ServerPlayer p) {
        Net.send(p, new RequestMapDataPayload());
        return Net.got(p, RaidSnapshotPayload.class).getLast().extras().pois().stream()
                .anyMatch(poi -> poi.label().equals("Ocean Monument"));
    }

    @Test
    void theMonumentIsOnTheRaidMapOfThoseOnTheFishermansQuestOnly() {
        ServerPlayer p = host.login("monumentSeeker", false);
        ServerPlayer other = host.login("monumentBlind", false);
        Givers.take(p, "market_merchant:fisherman", "fisherman_ocean_monument");
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        // One monument whose two positions share the column at x/z 1800, at y 40 and y 61, with
        // the optional part empty.
        RaidData.get(raid).setMonuments(List.of(new Monument(new BlockPos(1800, 40, 1800), new BlockPos(1800, 61, 1800),
                Optional.empty())));
        p.teleportTo(raid, 1700.5, 64, 1700.5, Set.of(), 0, 0, true);
        // Ten blocks from the quest holder in the same level, so the two players differ only in
        // the quest.
        other.teleportTo(raid, 1710.5, 64, 1700.5, Set.of(), 0, 0, true);
        assertTrue(monumentOnMap(p), "the quest marks the monument");
        assertFalse(monumentOnMap(other), "not without the quest");
    }
}
