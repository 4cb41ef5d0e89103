/*
 * Turns End ground around the anchor into brimstone, then raises a random number of short
 * sulphuric-rock columns, each capped with a vent. The crust pass only rewrites existing ground
 * and the mound pass only fills empty blocks, and every write is guarded by bounds.isInside.
 */
package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Hydrothermal vents on dry ground: a few short sulphuric-rock mounds around the anchor, each
 * capped with a vent, on a brimstone-crusted patch.
 */
public class SurfaceVentFeature extends EndTerrainFeature {

    @Override
    protected boolean eligible(WorldGenLevel level, BlockPos at) {
        // Needs y of at least 10 and End ground directly under the anchor.
        return at.getY() >= 10 && EndSurface.isEndGround(level, at.below());
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        BlockState rock = ModBlocks.SULPHURIC_ROCK.get().defaultBlockState();
        BlockState brim = ModBlocks.BRIMSTONE.get().defaultBlockState();
        BlockState vent = ModBlocks.HYDROTHERMAL_VENT.get().defaultBlockState();

        // The crust: ground within about three blocks turns to brimstone, thinning out at the edge.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                float d = TreeMath.length(dx, dz);
                // The keep chance is 1 - d/4: at d = 2 half the cells turn, at d = 3 a quarter,
                // and anything past 3.5 is skipped outright.
                if (d > 3.5F || random.nextFloat() < d / 4F) {
                    continue;
                }
                BlockPos ground = EndSurface.onSurface(level, origin.offset(dx, 0, dz)).below();
                if (bounds.isInside(ground) && EndSurface.isEndGround(level, ground)) {
                    TreeBlocks.setWithoutUpdate(level, ground, brim);
                }
            }
        }

        int count = TreeMath.randRange(1, 3, random);
        for (int i = 0; i < count; i++) {
            // The first mound stands on the anchor itself; the others are shifted up to two blocks
            // each way and put back on the surface.
            BlockPos foot = i == 0 ? origin : EndSurface.onSurface(level,
                    origin.offset(TreeMath.randRange(-2, 2, random), 0, TreeMath.randRange(-2, 2, random)));
            // Zero to two rock blocks under the vent.
            int height = TreeMath.randRange(0, 2, random);
            BlockPos pos = foot;
            // Stops at the first occupied or out-of-bounds block, so a mound can come out shorter
            // than height.
            for (int y = 0; y < height && bounds.isInside(pos) && level.isEmptyBlock(pos); y++) {
                TreeBlocks.setWithoutUpdate(level, pos, rock);
                pos = pos.above();
            }
            // With height 0 the vent sits on the foot itself.
            if (bounds.isInside(pos) && level.isEmptyBlock(pos)) {
                TreeBlocks.setWithoutUpdate(level, pos, vent);
            }
        }
        return true;
    }
}
