/*
 * Checks the Deep Dark portal channel in the overworld raid. The test places a portal block under
 * the player, forces the Deep Dark open and ticks the server. It checks the channel starts, is
 * cancelled when the block is removed, restarts when the block returns and moves the player into
 * the Deep Dark level at the end of the configured cast. The earned-open flag is saved and
 * restored, and the portal block is removed in a finally block.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.extraction.DeepDarkChannel;
import com.renrito.exfilcraft.registry.ModBlocks;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The overworld raid's centre portal: standing in it channels a deploy into the Deep Dark; stepping off cancels. */
class CentrePortalChannelTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld", "deepdark");
    }

    @Test
    void standingInTheCentrePortalForTheCastDeploysIntoTheDeepDarkAndSteppingOffCancels() {
        ServerPlayer p = host.login("centrePortal", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        ServerLevel deep = fresh(host, "deepdark", zone(0, 1_000_000));
        BlockPos portal = new BlockPos(2000, 60, 2000);
        raid.setBlock(portal, ModBlocks.DEEP_DARK_PORTAL.get().defaultBlockState(), 3);
        p.teleportTo(raid, 2000.5, 60, 2000.5, Set.of(), 0, 0, true);
        DeepDarkState state = DeepDarkState.get(host.server());
        // Keeps the earned-open flag as it was so finally can put it back; it is forced true
        // because the portal is only exercised while the Deep Dark counts as open.
        boolean earned = state.earnedOpen();
        state.setEarnedOpen(true);
        try {
            // One tick is enough for the server to notice the player standing in the portal block
            // and begin channelling.
            host.tick();
            assertTrue(DeepDarkChannel.isChanneling(p.getUUID()));
            assertTrue(RaidLevels.said(p, 0).contains("Descending into the Deep Dark…"));
            // Replacing the portal with air while the player stays put stands for stepping off.
            raid.setBlock(portal, Blocks.AIR.defaultBlockState(), 3);
            host.tick();
            assertFalse(DeepDarkChannel.isChanneling(p.getUUID()));
            assertTrue(RaidLevels.said(p, 0).contains("Deploy cancelled — you left the portal."));

            raid.setBlock(portal, ModBlocks.DEEP_DARK_PORTAL.get().defaultBlockState(), 3);
            host.tick();
            assertTrue(DeepDarkChannel.isChanneling(p.getUUID()));
            int cast = ServerRules.i(ServerRules.Rule.CAST_TIME_TICKS);
            // The channel restarted on the tick before this loop, so after cast-2 further ticks
            // the cast is not yet done; with a cast of 100 ticks the player must still be in the
            // raid after 98 more ticks.
            for (int i = 0; i < cast - 2; i++) host.tick();
            assertSame(raid, p.level(), "still casting");
            // Allows up to 4 more ticks, stopping as soon as the level changes, so a one- or
            // two-tick offset in when the cast completes does not fail the test.
            for (int i = 0; i < 4 && p.level() == raid; i++) host.tick();
            assertSame(deep, p.level());
            assertFalse(DeepDarkChannel.isChanneling(p.getUUID()));
        } finally {
            state.setEarnedOpen(earned);
            raid.setBlock(portal, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
