/*
 * Grows crystal strands under a sturdy ceiling. place checks the ceiling and a margin above the
 * level floor, then sweeps three rough spheres whose centre shifts slightly each time. At random
 * positions under a sturdy downward face, it calls placeColumn. placeColumn extends a strand
 * downward one block at a time, and reshape re-states the two crystals just above each new block.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.block.HangingPrismariteBlock;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Clusters of hanging prismarite under sturdy ceilings. Each blob is a rough
 * sphere; some positions below a sturdy face grow a column of crystal
 * downwards.
 */
public class HangingPrismariteFeature extends Feature<NoneFeatureConfiguration> {

    private static final int FLOOR_CLEARANCE = 3;

    private static final int BLOBS = 3;

    public HangingPrismariteFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        RandomSource random = context.random();

        BlockPos ceiling = origin.above();
        if (!level.getBlockState(ceiling).isFaceSturdy(level, ceiling, Direction.DOWN)) {
            return false;
        }
        // The origin must be more than FLOOR_CLEARANCE blocks above the level's lowest y, so with
        // 3 an origin at minY + 3 is refused.
        if (origin.getY() <= level.getMinY() + FLOOR_CLEARANCE) {
            return false;
        }

        BlockPos centre = origin;
        for (int blob = 0; blob < BLOBS; blob++) {
            int rx = random.nextInt(4) + 2;
            int ry = random.nextInt(4) + 2;
            int rz = random.nextInt(4) + 2;
            // Radius is the mean half-extent plus 0.5: for rx 2, ry 3, rz 4 it is 9 × 0.333 + 0.5
            // ≈ 3.5, so only positions within about 3.5 blocks of the centre pass the check below.
            float radius = (rx + ry + rz) * 0.333f + 0.5f;

            // betweenClosed reuses one mutable position, which is why pos is copied with
            // immutable() before being handed on.
            for (BlockPos pos : BlockPos.betweenClosed(
                    centre.offset(-rx, -ry, -rz), centre.offset(rx, ry, rz))) {
                if (pos.distSqr(centre) > radius * radius) {
                    continue;
                }

                BlockPos over = pos.above();
                // A position qualifies when the block above has a sturdy underside, and then only
                // one time in COLUMN_ODDS, that is 1 in 10.
                if (level.getBlockState(over).isFaceSturdy(level, over, Direction.DOWN)
                        && random.nextInt(COLUMN_ODDS) == 0) {
                    placeColumn(level, pos.immutable(), random);
                }
            }

            // Each axis moves by -1 or 0, so successive blobs slide down and toward negative x and
            // z by at most one block.
            centre = centre.offset(
                    -1 + random.nextInt(2),
                    -random.nextInt(2),
                    -1 + random.nextInt(2));
        }

        return true;
    }

    private static final int COLUMN_ODDS = 10;

    private static final int MAX_LENGTH = 5;

    private static void placeColumn(WorldGenLevel level, BlockPos from, RandomSource random) {
        Block crystal = ModBlocks.HANGING_PRISMARITE.get();
        // A strand only starts in air under a sturdy face or under an existing crystal, so a
        // strand already growing can be extended.
        if (!level.isEmptyBlock(from)) {
            return;
        }

        BlockState overhead = level.getBlockState(from.above());
        if (!overhead.is(crystal)
                && !overhead.isFaceSturdy(level, from.above(), Direction.DOWN)) {
            return;
        }

        // Length is 1 to MAX_LENGTH; the loop quits early on leaving the build height or on
        // meeting a non-air block.
        int length = random.nextInt(MAX_LENGTH) + 1;
        BlockPos.MutableBlockPos pos = from.mutable();

        for (int i = 0; i < length; i++) {
            if (level.isOutsideBuildHeight(pos) || !level.isEmptyBlock(pos)) {
                return;
            }
            // The crystal just above becomes a frustum, the one above that a column.
            reshape(level, pos.above(), crystal, HangingPrismariteBlock.Shape.FRUSTUM);
            reshape(level, pos.above(2), crystal, HangingPrismariteBlock.Shape.COLUMN);

            level.setBlock(pos, crystal.defaultBlockState(), 2);
            pos.move(Direction.DOWN);
        }
    }

    /**
     * Replaces a crystal with the default crystal state in the given shape.
     * Does nothing if the block at {@code pos} is not this crystal.
     */
    private static void reshape(WorldGenLevel level, BlockPos pos, Block crystal, HangingPrismariteBlock.Shape shape) {
        if (level.getBlockState(pos).is(crystal)) {
            level.setBlock(pos, crystal.defaultBlockState().setValue(HangingPrismariteBlock.SHAPE, shape), 2);
        }
    }
}
