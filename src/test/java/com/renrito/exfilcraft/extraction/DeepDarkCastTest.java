/*
 * Tests the Deep Dark deploy cast. It checks that the cast counts down in whole seconds in the
 * player's last message, restarts when begun again and stops once its caster logs out. The test
 * sets the cast time to 100 ticks and places a portal block under the player, then drives the cast
 * through `DeepDarkChannel` tick by tick. It puts back the config value and the block even when an
 * assertion fails.
 */
package com.renrito.exfilcraft.extraction;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The Deep Dark deploy cast shows whole seconds left, restarts on a repeat start and ends with its caster's logout. */
class DeepDarkCastTest {
    private final Host host = Host.shared();

    /**
     * Text of the newest message the player received, or "" when none has arrived yet.
     */
    private static String last(ServerPlayer p) {
        List<Component> got = p.getReceivedMessages();
        return got.isEmpty() ? "" : got.get(got.size() - 1).getString();
    }

    @Test
    void theCastCountsDownInWholeSecondsRestartsWhenBegunAgainAndEndsOnLogout() {
        ServerLevel ow = host.server().overworld();
        BlockPos at = new BlockPos(7100, 100, 7100);
        ServerPlayer p = host.login("deepCastCount", false);
        ow.setBlock(at, ModBlocks.DEEP_DARK_PORTAL.get().defaultBlockState(), 3);
        // Keeps the configured cast time so the `finally` block can restore it for other tests on
        // the shared server.
        int was = ExfilCraftConfig.CAST_TIME_TICKS.get();
        int cast = 100;
        ExfilCraftConfig.CAST_TIME_TICKS.set(cast);
        try {
            p.teleportTo(ow, 7100.5, 100, 7100.5, Set.of(), 0, 0, true);
            DeepDarkChannel.begin(p);
            long start = ow.getGameTime();
            host.tick();
            // `(cast - elapsed + 19) / 20` rounds the remaining ticks up to whole seconds. With
            // 100 ticks and 1 elapsed, that is 118 / 20 = 5 s.
            assertEquals("Descending… " + (cast - (ow.getGameTime() - start) + 19) / 20 + "s", last(p));
            for (int i = 0; i < 40; i++) host.tick();
            long elapsed = ow.getGameTime() - start;
            assertEquals("Descending… " + (cast - elapsed + 19) / 20 + "s", last(p));
            assertTrue(DeepDarkChannel.isChanneling(p.getUUID()));
            // After at least 40 ticks the shown value is at most (100 - 40 + 19) / 20 = 3, below
            // the starting 5.
            assertTrue(elapsed >= 40 && (cast - elapsed + 19) / 20 < 5, "the shown second went down");

            // Beginning again resets the start, so the next count is measured from this new tick
            // and shows the full time once more.
            DeepDarkChannel.begin(p);
            long again = ow.getGameTime();
            host.tick();
            assertEquals("Descending… " + (cast - (ow.getGameTime() - again) + 19) / 20 + "s", last(p), "restarted");

            // One tick after logout the cast must no longer be running.
            host.logout(p);
            host.tick();
            assertFalse(DeepDarkChannel.isChanneling(p.getUUID()));
        } finally {
            ExfilCraftConfig.CAST_TIME_TICKS.set(was);
            ow.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
