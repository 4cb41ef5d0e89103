/*
 * Sets a window origin in a fresh nether raid, moves the border away, and has players arrive,
 * checking that each arrival re-applies the border from the effective origin and the map size.
 * Damage and passability follow ALLOW_LEAVING_RAID_BOUNDS. The flag is flipped for a second
 * arrival and restored in finally, where the border is also re-applied.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.border.WorldBorder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The raid's world border, set on arrival: centred on the window origin, the map's size, hurting unless leaving is allowed. */
class RaidBorderTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "nether");
    }

    private static void arrive(ServerPlayer p, ServerLevel raid, double x) {
        // Arrivals share y 70 and z -319.5, the centre of the origin's z block -320; only x
        // differs between players.
        p.teleportTo(raid, x, 70, -319.5, Set.of(), 0, 0, true);
    }

    @Test
    void anArrivalSetsTheBorderOnTheOriginWithTheMapsSizeAndItsDamageFollowsTheLeavingRule() {
        ServerLevel raid = fresh(host, "nether", zone(0, 1_000_000));
        RaidData.get(raid).setOrigin(512, -320);
        // The centre is moved to 0, 0 first, so the checks pass only if the arrival sets it again.
        raid.getWorldBorder().setCenter(0, 0);
        ServerPlayer p = host.login("borderArrival", false);
        arrive(p, raid, 512.5);
        WorldBorder border = raid.getWorldBorder();
        int[] o = RaidManager.effectiveOrigin(RaidManager.mapForLevelPublic(raid), RaidData.get(raid));
        // The border is centred on the middle of the origin block, offset 0.5 from its corner.
        assertEquals(o[0] + 0.5, border.getCenterX(), 1e-9);
        assertEquals(o[1] + 0.5, border.getCenterZ(), 1e-9);
        // Halving and then doubling drops an odd size's last block; for example, 1001 becomes
        // 1000.0.
        assertEquals(RaidManager.mapForLevelPublic(raid).mapSize() / 2 * 2.0, border.getSize(), 1e-9);
        boolean allow = ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.get();
        // Damage is 0.2 per block when leaving is forbidden and 0 when it is allowed; passability
        // tracks the same setting below.
        assertEquals(allow ? 0.0 : 0.2, border.getDamagePerBlock(), 1e-9);
        assertEquals(allow, border.exfilcraft$isPassable());

        ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.set(!allow);
        try {
            ServerPlayer q = host.login("borderSecond", false);
            // The second arrival re-applies the border under the flipped setting; border still
            // refers to the level's border, so it shows the new values.
            arrive(q, raid, 513.5);
            assertEquals(!allow ? 0.0 : 0.2, border.getDamagePerBlock(), 1e-9);
            assertEquals(!allow, border.exfilcraft$isPassable());
        } finally {
            ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.set(allow);
            // Re-applying after restoring the flag leaves the border as configured for later
            // tests.
            RaidManager.applyRaidWorldBorder(raid);
        }
    }
}
