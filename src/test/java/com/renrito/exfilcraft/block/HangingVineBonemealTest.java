/*
 * Checks bone-meal growth of the hanging earlight, a vine that grows downward from a head block
 * hung under stone. The helper places the stone and the head, applies bone meal once and measures
 * how far the vine reaches. The test repeats that over 30 seeded trials to see growth of one to
 * three blocks with the top of the range reached, then shows that a solid block stops it.
 */
package com.renrito.exfilcraft.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Bone meal on a hanging RU vine grows it down through air, at most three blocks a time. */
class HangingVineBonemealTest {
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        level = Host.shared().server().overworld();
    }

    // How many blocks below the head became vine.
    static int grow(BlockPos head, RandomSource random) {
        GrowingPlantHeadBlock block = (GrowingPlantHeadBlock) ModBlocks.HANGING_EARLIGHT.get();
        // Stone above the head gives the vine something to hang from.
        level.setBlock(head.above(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(head, block.defaultBlockState(), 3);
        block.performBonemeal(level, random, head, level.getBlockState(head));
        int grown = 0;
        // Counts the run of head or body blocks under the starting head; the starting block itself
        // is not counted.
        while (level.getBlockState(head.below(grown + 1)).is(ModBlocks.HANGING_EARLIGHT.get())
                || level.getBlockState(head.below(grown + 1)).is(ModBlocks.HANGING_EARLIGHT_PLANT.get())) grown++;
        return grown;
    }

    @Test
    void aHangingEarlightGrowsOneToThreeBlocksDownAndStopsAtAnythingSolid() {
        // A fixed seed makes the 30 trials produce the same lengths on every run, so reaching 3 is
        // deterministic.
        RandomSource random = RandomSource.create(3);
        int most = 0;
        for (int i = 0; i < 30; i++) {
            // Heads are two blocks apart in x, so no trial's vine stands next to another's.
            BlockPos head = new BlockPos(11000 + 2 * i, 90, 11000);
            int grown = grow(head, random);
            assertTrue(grown >= 1 && grown <= 3, "grew " + grown);
            most = Math.max(most, grown);
            assertTrue(level.getBlockState(head).is(ModBlocks.HANGING_EARLIGHT_PLANT.get()), "the old head becomes vine body");
            assertTrue(level.getBlockState(head.below(grown)).is(ModBlocks.HANGING_EARLIGHT.get()), "a head at the tip");
        }
        assertEquals(3, most, "the cap is reached");

        BlockPos blocked = new BlockPos(11000, 90, 11010);
        // Stone at head-2 leaves only head-1 free, so growth is exactly 1 whatever the random
        // roll.
        level.setBlock(blocked.below(2), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(1, grow(blocked, RandomSource.create(5)), "stone two below leaves room for one");
    }
}
