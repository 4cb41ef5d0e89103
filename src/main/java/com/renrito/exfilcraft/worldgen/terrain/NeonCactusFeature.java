package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A few neon cacti around the anchor: upright stems with short arms that step out sideways and then
 * turn upward, each block facing the way it grows.
 */
public class NeonCactusFeature extends EndTerrainFeature {

    @Override
    protected boolean eligible(WorldGenLevel level, BlockPos at) {
        return at.getY() >= 10 && EndSurface.isEndGround(level, at.below());
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        boolean placed = false;
        int count = TreeMath.randRange(1, 4, random);
        for (int i = 0; i < count; i++) {
            BlockPos at = i == 0 ? origin : EndSurface.onSurface(level,
                    origin.offset(TreeMath.randRange(-4, 4, random), 0, TreeMath.randRange(-4, 4, random)));
            if (bounds.isInside(at) && EndSurface.isEndGround(level, at.below()) && level.isEmptyBlock(at)) {
                growCactus(level, at, random, bounds);
                placed = true;
            }
        }
        return placed;
    }

    private void growCactus(WorldGenLevel level, BlockPos foot, RandomSource random, BoundingBox bounds) {
        int height = TreeMath.randRange(2, 6, random);
        for (int y = 0; y < height; y++) {
            BlockPos pos = foot.above(y);
            if (!set(level, pos, Direction.UP, bounds)) {
                return;
            }
            // Above the first block, one stem block in three puts out an arm.
            if (y > 0 && y < height - 1 && random.nextInt(3) == 0) {
                arm(level, pos, Direction.Plane.HORIZONTAL.getRandomDirection(random), random, bounds);
            }
        }
    }

    /** One or two blocks outward, then one to three upward. */
    private void arm(WorldGenLevel level, BlockPos from, Direction side, RandomSource random, BoundingBox bounds) {
        BlockPos pos = from;
        int out = TreeMath.randRange(1, 2, random);
        for (int i = 0; i < out; i++) {
            pos = pos.relative(side);
            if (!set(level, pos, side, bounds)) {
                return;
            }
        }
        int up = TreeMath.randRange(1, 3, random);
        for (int i = 0; i < up; i++) {
            pos = pos.above();
            if (!set(level, pos, Direction.UP, bounds)) {
                return;
            }
        }
    }

    /** Places a cactus block facing its growth direction, only into air inside the bounds. */
    private static boolean set(WorldGenLevel level, BlockPos pos, Direction facing, BoundingBox bounds) {
        if (!bounds.isInside(pos) || !level.isEmptyBlock(pos)) {
            return false;
        }
        BlockState state = ModBlocks.NEON_CACTUS.get().defaultBlockState()
                .trySetValue(BlockStateProperties.FACING, facing);
        TreeBlocks.setWithoutUpdate(level, pos, state);
        return true;
    }
}
