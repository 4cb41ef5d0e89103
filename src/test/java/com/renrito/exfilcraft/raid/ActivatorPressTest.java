/*
 * Checks that right-clicking the activator block of an opened portal frame arms the raid zone, and
 * that a busy activator ignores a press. The test opens a frame at the zone's anchor and presses
 * the activator through the block state. It then checks the zone stored in RaidData and the
 * block's STATE property. Raids are left after each test, and the overworld map is restored at the
 * end.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.extraction.ExtractionActivatorBlock;
import com.renrito.exfilcraft.extraction.PortalFrame;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Pressing a portal frame's activator block arms its zone; an activator that is not idle takes no press. */
class ActivatorPressTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    /**
     * Simulates an empty-hand right-click on the block's center from the north face, going
     * straight through the block state's interaction.
     */
    private static InteractionResult press(ServerLevel level, ServerPlayer p, BlockPos at) {
        return level.getBlockState(at).useWithoutItem(level, p, new BlockHitResult(Vec3.atCenterOf(at), Direction.NORTH, at, false));
    }

    @Test
    void pressingTheFramesActivatorArmsItsZoneOnce() {
        ServerPlayer p = host.login("activatorPresser", false);
        BlockPos anchor = new BlockPos(4400, 64, 4400);
        // The zone is centered on the same anchor as the frame, so the activator belongs to zone 0
        // of the raid data.
        ServerLevel raid = fresh(host, "overworld", new RaidZone(4400, 64, 4400, 1_000_000, true));
        PortalFrame.openFrame(raid, anchor);
        BlockPos activator = PortalFrame.activatorPos(anchor);
        assertTrue(raid.getBlockState(activator).getBlock() instanceof ExtractionActivatorBlock);
        p.teleportTo(raid, activator.getX() + 1.5, 64, activator.getZ() + 0.5, Set.of(), 0, 0, true);

        // A successful press returns CONSUME and sets zone 0 to ARMING with the configured
        // activation ticks. The activator block's STATE property mirrors the zone state.
        assertEquals(InteractionResult.CONSUME, press(raid, p, activator));
        RaidZone armed = RaidData.get(raid).zones().get(0);
        assertEquals(ActivationState.ARMING, armed.activation());
        assertEquals(ExfilCraftConfig.PORTAL_ACTIVATION_TICKS.get(), armed.activationTicks());
        assertEquals(ActivationState.ARMING, raid.getBlockState(activator).getValue(ExtractionActivatorBlock.STATE));

        // Forces zone 0 into ARMING with 3 ticks left. If the second press re-armed the zone, the
        // ticks would jump back to the configured value.
        RaidData.get(raid).setZone(0, armed.withActivation(ActivationState.ARMING, 3));
        press(raid, p, activator);
        assertEquals(3, RaidData.get(raid).zones().get(0).activationTicks(), "a busy activator ignores the press");
    }
}
