/*
 * Runs OrblingSpawner.tick directly on a freshly reset Deep Dark raid level and checks the
 * orblings around one player. A far stray is removed, new orblings appear in a ring around the
 * player at a fixed height over the floor, and repeated passes fill up to the configured target
 * and stop there. Each test discards orblings and leaves raids when it ends, and the Deep Dark
 * level is restored once after all tests.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.OrblingEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModEntities;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Deep Dark's orblings: kept up to the target in a ring around raiders, floating over the floor; strays culled. */
class OrblingSpawnerTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        ServerLevel deep = RaidLevels.level(host, "deepdark");
        // Orblings are discarded before leaving raids so the next test's count starts from none.
        orblings(deep).forEach(OrblingEntity::discard);
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "deepdark");
    }

    /**
     * Only live orblings are counted, so ones already discarded don't inflate the totals; the cast
     * narrows the element type so the result is a List<OrblingEntity>.
     */
    private static List<OrblingEntity> orblings(ServerLevel raid) {
        return raid.getEntities(EntityTypeTest.forClass(OrblingEntity.class), OrblingEntity::isAlive)
                .stream().map(OrblingEntity.class::cast).toList();
    }

    @Test
    void orblingsFillUpToTheTargetInTheRingAroundARaiderAndFarOnesAreCulled() {
        ServerPlayer p = host.login("orblingBait", false);
        ServerLevel deep = fresh(host, "deepdark", zone(0, 1_000_000));
        orblings(deep).forEach(OrblingEntity::discard);
        // Lays an 81 by 81 stone floor at y 63 (4960 to 5040 inclusive) centred on the player,
        // wide enough to hold the whole 15 to 41 ring; flag 3 sends the block update to neighbours
        // and clients.
        for (BlockPos b : BlockPos.betweenClosed(4960, 63, 4960, 5040, 63, 5040)) deep.setBlock(b, Blocks.STONE.defaultBlockState(), 3);
        p.teleportTo(deep, 5000.5, 64, 5000.5, Set.of(), 0, 0, true);
        // The stray sits 300 blocks east of the player, far outside the 64-block range the cull
        // assertion names.
        OrblingEntity stray = ModEntities.ORBLING.get().create(deep, EntitySpawnReason.NATURAL);
        stray.snapTo(5300.5, 70, 5000.5, 0, 0);
        deep.addFreshEntity(stray);

        OrblingSpawner.tick(host.server(), deep);
        // The stray counts as culled if it is either dead or removed.
        assertFalse(stray.isAlive() && !stray.isRemoved(), "no raider within 64: culled");
        List<OrblingEntity> first = orblings(deep);
        // One pass must add at least one orbling and at most three, the number of tries the
        // message allows per raider.
        assertTrue(first.size() >= 1 && first.size() <= 3, "three tries per raider a pass: " + first.size());
        for (OrblingEntity o : first) {
            // Only the horizontal distance from the player's column is measured; height is checked
            // separately below.
            double d = Math.hypot(o.getX() - 5000.5, o.getZ() - 5000.5);
            assertTrue(d >= 15 && d <= 41, "in the ring: " + d);
            // The expected height is 66.1: floor block y 63, plus 3, plus 0.1, to within 1e-6.
            assertEquals(63 + 3 + 0.1, o.getY(), 1e-6, "floating three over the floor");
        }
        int target = ExfilCraftConfig.DEEP_DARK_ORBLING_TARGET.get();
        // Capped at 60 more passes so a spawner that stalls fails the assertEquals below instead
        // of looping forever.
        for (int i = 0; i < 60 && orblings(deep).size() < target; i++) OrblingSpawner.tick(host.server(), deep);
        assertEquals(target, orblings(deep).size());
        // One more pass at the target must add nothing.
        OrblingSpawner.tick(host.server(), deep);
        assertEquals(target, orblings(deep).size(), "never past the target");
    }
}
