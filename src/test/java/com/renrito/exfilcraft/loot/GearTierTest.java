/*
 * Checks how GearTier assigns a container rank and how it escalates. forContainer may escalate at
 * random, so baseRank rolls 60 times with a fixed seed and keeps the minimum as the rank before
 * escalation; every roll must lie in 1..6. The cases vary the loot table id, the block at the
 * position (a Rusty Chest placed partway through) and the dimension path. escalate and ofLevel are
 * then checked at their chance and level extremes.
 */
package com.renrito.exfilcraft.loot;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

/** Container ranks: from the loot table id and the container's spot, then random escalation. */
class GearTierTest {

    private static ServerLevel level(String path) {
        return new ServerLevel(Host.shared().server(), ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", path)));
    }

    /** The lowest rank over many rolls is the rank before escalation. */
    private static int baseRank(ServerLevel level, BlockPos pos, String table) {
        RandomSource rng = RandomSource.create(99);
        // Starts above the top rank of 6, so the first roll always sets the minimum.
        int min = 7;
        for (int i = 0; i < 60; i++) {
            // A null table string is passed on as a null id rather than parsed.
            int rank = GearTier.forContainer(level, rng, pos, table == null ? null : Identifier.parse(table)).level();
            assertTrue(rank >= 1 && rank <= 6);
            min = Math.min(min, rank);
        }
        return min;
    }

    @Test
    void rankFromTableIdAndPlace() {
        ServerLevel plain = level("test/gear_tier");
        BlockPos pos = new BlockPos(5, 64, 5);
        assertEquals(1, baseRank(plain, pos, null));
        assertEquals(1, baseRank(plain, pos, "minecraft:chests/end_city_treasure"), "other namespaces carry no floor");
        assertEquals(6, baseRank(plain, pos, "exfilcraft:chests/end_reward"));
        assertEquals(3, baseRank(plain, pos, "exfilcraft:chests/buried"));
        assertEquals(4, baseRank(plain, pos, "exfilcraft:chests/nether_reward"));
        // Flag 2 sends the block change to clients without neighbour updates; from here on the
        // same position holds a Rusty Chest.
        plain.setBlock(pos, ModBlocks.RUSTY_CHEST.get().defaultBlockState(), 2);
        assertEquals(3, baseRank(plain, pos, null), "a Rusty Chest is rank 3");
        // The chest alone gives 3 and the tower_hard table alone would give more; the result 5
        // shows the higher of the two wins.
        assertEquals(5, baseRank(plain, pos, "exfilcraft:chests/tower_hard"), "the richer of place and table");
        // A fresh level at exfilcraft:raid/end with no block and no table still starts at 3, so
        // the floor comes from the dimension.
        assertEquals(3, baseRank(level("raid/end"), new BlockPos(0, 64, 0), null), "End raid floor");
    }

    @Test
    void escalationStepsUpAndStopsAtRankSix() {
        RandomSource rng = RandomSource.create(1);
        // A chance of 1.0 keeps stepping up until it stops at RANK6, while a chance of 0 leaves
        // the rank unchanged.
        assertEquals(GearTier.RANK6, GearTier.escalate(GearTier.RANK1, rng, 1.0F));
        assertEquals(GearTier.RANK2, GearTier.escalate(GearTier.RANK2, rng, 0.0F));
        // Out-of-range levels are clamped: 9 maps to RANK6 and -3 to RANK1.
        assertEquals(GearTier.RANK6, GearTier.ofLevel(9));
        assertEquals(GearTier.RANK1, GearTier.ofLevel(-3));
        int escalated = 0;
        // At roughly one in ten, 200 trials give about 20 escalations; the 6..49 band allows for
        // spread under the shared seeded source.
        for (int i = 0; i < 200; i++) if (GearTier.escalate(GearTier.RANK1, rng, GearTier.ESCALATE_CHANCE) != GearTier.RANK1) escalated++;
        assertTrue(escalated > 5 && escalated < 50, "about one in ten escalates, got " + escalated);
    }
}
