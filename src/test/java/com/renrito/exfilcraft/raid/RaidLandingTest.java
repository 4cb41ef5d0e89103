package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Where a deploying raider lands: inside the border and clear of the centre. */
class RaidLandingTest {
    private final Host host = Host.shared();

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    @Test
    void anOverworldLandingStaysInsideTheBorderAndOutsideTheCentreOnlyWhileTheCentreRewardIsOn() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        int[] o = RaidManager.effectiveOrigin(raid);
        int reach = map.mapSize() / 2 - 15;
        boolean reward = ExfilCraftConfig.CENTER_REWARD_ENABLED.get();
        try {
            ExfilCraftConfig.CENTER_REWARD_ENABLED.set(true);
            for (int i = 0; i < 6; i++) {
                BlockPos at = RaidManager.pickDeployTarget(raid);
                int dx = at.getX() - o[0], dz = at.getZ() - o[1];
                assertTrue(Math.abs(dx) <= reach && Math.abs(dz) <= reach, "inside the border: " + at);
                assertTrue(dx * dx + dz * dz >= 56 * 56, "clear of the centre: " + at);
            }
            ExfilCraftConfig.CENTER_REWARD_ENABLED.set(false);
            BlockPos near = RaidManager.pickDeployTargetNear(raid, o[0] + 3, o[1] + 3, 4);
            int dx = near.getX() - o[0], dz = near.getZ() - o[1];
            assertTrue(dx * dx + dz * dz < 56 * 56, "with no keep-out a landing may stay at the centre: " + near);
        } finally {
            ExfilCraftConfig.CENTER_REWARD_ENABLED.set(reward);
        }
    }

    @Test
    void aSquadmateLandsNearTheLeadersSpotUnlessThatSpotIsInsideTheCentreKeepOut() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        int[] o = RaidManager.effectiveOrigin(raid);
        boolean reward = ExfilCraftConfig.CENTER_REWARD_ENABLED.get();
        try {
            ExfilCraftConfig.CENTER_REWARD_ENABLED.set(true);
            int bx = o[0] + 200, bz = o[1] - 150;
            BlockPos mate = RaidManager.pickDeployTargetNear(raid, bx, bz, 4);
            assertTrue(Math.abs(mate.getX() - bx) <= 24 && Math.abs(mate.getZ() - bz) <= 24, "clustered: " + mate);
            BlockPos pushed = RaidManager.pickDeployTargetNear(raid, o[0] + 3, o[1] + 3, 4);
            long dx = pushed.getX() - o[0], dz = pushed.getZ() - o[1];
            assertTrue(dx * dx + dz * dz >= 56 * 56, "moved out of the centre: " + pushed);
        } finally {
            ExfilCraftConfig.CENTER_REWARD_ENABLED.set(reward);
        }
    }
}
