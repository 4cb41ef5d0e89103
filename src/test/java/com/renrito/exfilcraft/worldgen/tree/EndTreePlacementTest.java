/*
 * Places UmbrellaTreeFeature on a 48 by 48 slab covering y 56..60, at origin (24,61,24) with seed
 * 42. The first test scans a box wider and taller than the slab for umbrella tree blocks and
 * requires each to lie inside GenBounds.of(level, origin). It also requires both wood and membrane
 * to be present and a trunk block at the origin. The second test uses stone and expects place and
 * growAt to refuse, with the origin still air.
 */
package com.renrito.exfilcraft.worldgen.tree;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.util.GenBounds;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.junit.jupiter.api.Test;

/** An SDF End tree placed into a stand-in level on a slab of ground. */
class EndTreePlacementTest {

    /**
     * Fills x and z 0..47 for y 56..60, so the origin at y 61 stands on the slab.
     */
    private static ServerLevel groundLevel(String name, Block ground) {
        ServerLevel level = new ServerLevel(Host.shared().server(), ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "test/" + name)));
        for (int x = 0; x < 48; x++)
            for (int z = 0; z < 48; z++)
                for (int y = 56; y <= 60; y++) level.setBlock(new BlockPos(x, y, z), ground.defaultBlockState(), 2);
        return level;
    }

    /**
     * Matches all four umbrella tree blocks; the caller counts membrane separately and counts
     * wood, log and cluster together as wood.
     */
    private static boolean umbrella(BlockState s) {
        return s.is(ModBlocks.UMBRELLA_TREE_WOOD.get()) || s.is(ModBlocks.UMBRELLA_TREE_LOG.get())
                || s.is(ModBlocks.UMBRELLA_TREE_MEMBRANE.get()) || s.is(ModBlocks.UMBRELLA_TREE_CLUSTER.get());
    }

    @Test
    void umbrellaTreeGrowsOnEndStoneInsideItsBounds() {
        ServerLevel level = groundLevel("umbrella_tree", Blocks.END_STONE);
        BlockPos origin = new BlockPos(24, 61, 24);
        var ctx = new FeaturePlaceContext<>(level, null, RandomSource.create(42), origin, NoneFeatureConfiguration.INSTANCE);
        assertTrue(new UmbrellaTreeFeature().place(ctx));
        BoundingBox bounds = GenBounds.of(level, origin);
        int wood = 0, membrane = 0;
        // The scan extends 20 blocks past every side of the slab and up to y 109, so blocks that
        // escape the bounds are still caught.
        for (int x = -20; x < 68; x++)
            for (int z = -20; z < 68; z++)
                for (int y = 56; y < 110; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = level.getBlockState(p);
                    if (!umbrella(s)) continue;
                    assertTrue(bounds.isInside(p), "tree block outside the write bounds at " + p);
                    if (s.is(ModBlocks.UMBRELLA_TREE_MEMBRANE.get())) membrane++;
                    else wood++;
                }
        assertTrue(wood > 0 && membrane > 0, "wood " + wood + ", membrane " + membrane);
        // The origin block must be wood or log, since the arms start there.
        BlockState base = level.getBlockState(origin);
        assertTrue(base.is(ModBlocks.UMBRELLA_TREE_WOOD.get()) || base.is(ModBlocks.UMBRELLA_TREE_LOG.get()),
                "the arms start at the origin, found " + base);
    }

    @Test
    void endTreeRefusesGroundThatIsNotEndPlantable() {
        ServerLevel level = groundLevel("umbrella_on_stone", Blocks.STONE);
        BlockPos origin = new BlockPos(24, 61, 24);
        var ctx = new FeaturePlaceContext<>(level, null, RandomSource.create(42), origin, NoneFeatureConfiguration.INSTANCE);
        assertFalse(new UmbrellaTreeFeature().place(ctx));
        assertTrue(level.getBlockState(origin).isAir());
        // growAt is a second entry point, called here with seed 1, and it must also refuse on
        // stone.
        assertFalse(new UmbrellaTreeFeature().growAt(level, origin, RandomSource.create(1)));
    }
}
