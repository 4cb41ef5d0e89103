/*
 * Carves a lake by scanning a square of columns around the anchor and comparing each column's flat
 * distance with a rim that noise pushes in and out. Columns that pass the height and ground checks
 * become lake inside the rim, brimstone shore up to two blocks past it, and half the time
 * sulphuric rock in the block after that; columns further out are untouched. It reports success in
 * every case.
 */
package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A sulphuric lake: a shallow, noise-edged basin of water lined with brimstone, ringed by a
 * brimstone shore with sulphur crystals and an outer band of sulphuric rock.
 */
public class SulphuricLakeFeature extends EndTerrainFeature {
    /** Columns whose ground is further than this from the anchor's are left alone. */
    private static final int MAX_STEP = 3;

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        BlockState water = Blocks.WATER.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState brim = ModBlocks.BRIMSTONE.get().defaultBlockState();
        BlockState rock = ModBlocks.SULPHURIC_ROCK.get().defaultBlockState();
        BlockState crystal = ModBlocks.SULPHUR_CRYSTAL.get().defaultBlockState();

        float radius = TreeMath.randRange(6F, 11F, random);
        int maxDepth = TreeMath.randRange(2, 4, random);
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());
        // The water surface is the anchor's top ground block.
        int waterY = origin.getY() - 1;
        // E.g. radius 7.2 gives a reach of 13, a 27 by 27 square of columns.
        int reach = (int) Math.ceil(radius) + 5;

        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                float d = TreeMath.length(dx, dz);
                // The noise is sampled at world x and z, so the rim follows position, and the
                // wobble is scaled by 2.5 blocks.
                float rim = radius + (float) noise.eval(x * 0.12, z * 0.12) * 2.5F;
                if (d > rim + 3F) {
                    continue;
                }
                int top = EndSurface.surfaceY(level, x, z) - 1;
                BlockPos ground = new BlockPos(x, top, z);
                // Ground more than three blocks above or below the water line is skipped, so steep
                // ground keeps its shape.
                if (Math.abs(top - waterY) > MAX_STEP || !bounds.isInside(ground)
                        || !EndSurface.isEndGround(level, ground)) {
                    continue;
                }
                if (d < rim) {
                    // Deepest in the middle, one block at the edge.
                    int depth = 1 + (int) ((1F - d / rim) * maxDepth);
                    for (int y = top; y > waterY; y--) {
                        TreeBlocks.setWithoutUpdate(level, new BlockPos(x, y, z), air);
                    }
                    // Water starts at the water line whatever the column's ground height, so a
                    // column lower than the anchor's also gets water above its ground.
                    for (int i = 0; i < depth; i++) {
                        TreeBlocks.setWithoutUpdate(level, new BlockPos(x, waterY - i, z), water);
                    }
                    // The bed lies under the last water block and can fall below the box, so it is
                    // checked.
                    BlockPos bed = new BlockPos(x, waterY - depth, z);
                    if (bounds.isInside(bed)) {
                        TreeBlocks.setWithoutUpdate(level, bed, brim);
                    }
                } else if (d < rim + 2F) {
                    TreeBlocks.setWithoutUpdate(level, ground, brim);
                    BlockPos above = ground.above();
                    // One shore column in six gets a crystal, and only onto air.
                    if (random.nextInt(6) == 0 && bounds.isInside(above) && level.isEmptyBlock(above)) {
                        TreeBlocks.setWithoutUpdate(level, above, crystal);
                    }
                } else if (random.nextBoolean()) {
                    TreeBlocks.setWithoutUpdate(level, ground, rock);
                }
            }
        }
        // True even when every column was skipped.
        return true;
    }
}
