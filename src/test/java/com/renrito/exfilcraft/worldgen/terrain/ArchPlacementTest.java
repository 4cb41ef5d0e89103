/*
 * Places ArchFeature on a 48 by 48 slab covering y 50..60, starting from (20,0,20) with seed 5.
 * The first test scans every non-air block above the surface and checks it stays within the fill
 * cube, that the top falls within a height band, and that the ring's feet touch the ground on
 * opposite sides. The second test uses a stone slab and expects a refusal with the column above
 * the anchor left empty.
 */
package com.renrito.exfilcraft.worldgen.terrain;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import org.junit.jupiter.api.Test;

/** The SDF torus arch (an End terrain feature) placed into a stand-in level. */
class ArchPlacementTest {

    /**
     * Fills x and z 0..47 for y 50..60, so the first open layer is y 61.
     */
    private static ServerLevel groundLevel(String name, Block ground) {
        ServerLevel level = new ServerLevel(Host.shared().server(), ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "test/" + name)));
        for (int x = 0; x < 48; x++)
            for (int z = 0; z < 48; z++)
                for (int y = 50; y <= 60; y++) level.setBlock(new BlockPos(x, y, z), ground.defaultBlockState(), 2);
        return level;
    }

    @Test
    void archStandsAsARingOnTheSurface() {
        ServerLevel level = groundLevel("arch", Blocks.END_STONE);
        var ctx = new FeaturePlaceContext<>(level, null, RandomSource.create(5), new BlockPos(20, 0, 20),
                NoneFeatureConfiguration.INSTANCE);
        assertTrue(new ArchFeature().place(ctx));
        // The origin lies in the chunk spanning 16..31, and 16 + 7 = 23.
        BlockPos anchor = new BlockPos(23, 61, 23); // snapped to 7,7 in the chunk, on the surface
        int top = 0;
        List<BlockPos> foot = new ArrayList<>();
        // The scan reaches 8 blocks past each side of the slab so that blocks written outside it
        // are also found.
        for (int x = -8; x < 56; x++)
            for (int z = -8; z < 56; z++)
                for (int y = 61; y < 100; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (level.getBlockState(p).isAir()) continue;
                    // Block centres must be within 23.5 of 23.5: |x + 0.5 - 23.5| <= 23.5 allows x
                    // from 0 to 46, since x = 47 gives 24.
                    assertTrue(Math.abs(x + 0.5 - 23.5) <= 23.5 && Math.abs(z + 0.5 - 23.5) <= 23.5,
                            "outside the fill cube at " + p);
                    top = Math.max(top, y);
                    if (y == anchor.getY()) foot.add(p);
                }
        // The top must land between y 69 and 85.
        assertTrue(top >= anchor.getY() + 8 && top <= anchor.getY() + 24, "arch top at " + top);
        // A standing ring touches the ground on two opposite sides of its centre.
        boolean opposite = false;
        for (BlockPos a : foot)
            for (BlockPos b : foot) {
                int ax = a.getX() - anchor.getX(), az = a.getZ() - anchor.getZ();
                int bx = b.getX() - anchor.getX(), bz = b.getZ() - anchor.getZ();
                // A pair counts when both feet are at least 5 blocks from the anchor, squared
                // distance 25 or more, and more than 90 degrees apart; for example (6,0) and
                // (-6,1) have dot product -36.
                if (ax * ax + az * az >= 25 && bx * bx + bz * bz >= 25 && ax * bx + az * bz < 0) opposite = true;
            }
        assertTrue(opposite, "no two opposite feet among " + foot.size() + " ground-level blocks");
    }

    @Test
    void archNeedsEndGroundBelowTheAnchor() {
        ServerLevel level = groundLevel("arch_on_stone", Blocks.STONE);
        var ctx = new FeaturePlaceContext<>(level, null, RandomSource.create(5), new BlockPos(20, 0, 20),
                NoneFeatureConfiguration.INSTANCE);
        assertFalse(new ArchFeature().place(ctx));
        // On stone nothing may be written in the anchor column from y 61 to 89.
        for (int y = 61; y < 90; y++) assertTrue(level.getBlockState(new BlockPos(23, y, 23)).isAir());
    }
}
