package com.renrito.exfilcraft.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Earned;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The shipped landmarks, placed by a raid's planned layout, discovered one by one until the touring achievement is earned. */
class RaidLandmarksTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld", "nether");
    }

    // A fresh player deploys into the map and walks up to each landmark in turn; only the last one earns the tour.
    private void tour(String name, String map, String achievement, String... landmarks) {
        ServerPlayer p = host.login(name, false);
        p.setGameMode(GameType.CREATIVE); // the raid's hostiles leave him be: one they kill reaches no landmark
        ServerLevel raid = RaidLevels.deployPlanned(host, p, map);
        for (String id : landmarks) {
            // Two landmarks the plan set close together are discovered at once: the tour comes with the last one found.
            boolean allFound = java.util.Arrays.stream(landmarks).map(l -> RaidLevels.site(raid, l))
                    .allMatch(l -> RaidDiscovery.isDiscovered(RaidData.get(raid), p.getUUID(), l.x(), l.z()));
            assertEquals(allFound, Earned.has(p, achievement), "not yet at " + id);
            WorldSchematic ws = RaidLevels.site(raid, id);
            p.teleportTo(raid, ws.x() + 0.5, ws.y() + 1, ws.z() + 0.5, Set.of(), 0, 0, true);
            Ticking.until(() -> RaidDiscovery.isDiscovered(RaidData.get(raid), p.getUUID(), ws.x(), ws.z()));
        }
        assertTrue(Earned.has(p, achievement), achievement);
    }

    @Test
    void theOverworldsFourLandmarksEarnTheGrandTourAndTheNethersThreeTheNetherTourist() {
        tour("grandTourist", "overworld", "exfiltration/grand_tour", "illager_fort", "bastille", "labyrinth", "stormborn_tomb");
        tour("netherTourist", "nether", "exfiltration/nether_tourist", "piglin_manor", "citadel", "mausoleum");
    }
}
