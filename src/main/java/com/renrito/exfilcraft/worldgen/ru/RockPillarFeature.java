/*
 * Generates a tapering rock pillar that rises from sand up to a random height above sea level.
 * place first checks that the origin sits on sand and rolls a one-in-three chance to abort. It
 * then lays an eight-layer rough foot downward and stacks shrinking blobs upward. Each blob is
 * stamped by placeBlob as a wobbling stone ball, optionally pruned by smooth, and then topped with
 * grassy stone. Every write goes through set, so only positions inside the GenBounds box are
 * changed.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.util.GenBounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluids;

public class RockPillarFeature extends Feature<NoneFeatureConfiguration> {

    public RockPillarFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        BlockPos origin = context.origin();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BoundingBox bounds = GenBounds.of(level, origin);

        // rise is 7 to 20, so the pillar top lands between sea level + 7 and sea level + 20.
        int rise = random.nextInt(14) + 7;
        int topY = level.getSeaLevel() + rise;

        if (!level.getBlockState(origin.below()).is(Blocks.SAND)) {
            return false;
        }
        // One placement in three is skipped even on valid sand.
        if (random.nextInt(3) == 0) {
            return false;
        }

        // radius starts between 2 and 7 and sets the size of the upward blobs.
        int radius = random.nextInt(6) + 2;
        if (radius == 1) {
            return true;
        }

        // Anchor the pillar with a rough foot extending below the origin
        BlockPos.MutableBlockPos footPos = origin.mutable();
        // Runs eight times (i = 0 to -7), each time one block lower, with fixed unsmoothed
        // radius-5 blobs.
        for (int i = 0; i >= -7; i--) {
            if (level.isOutsideBuildHeight(footPos)) {
                return true;
            }
            set(level, bounds, footPos, Blocks.STONE.defaultBlockState());
            placeBlob(level, bounds, footPos, random, false, 5, 5, 5);
            // Each horizontal neighbour has a one-in-five chance of an extra blob, which roughens
            // the outline.
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (random.nextInt(5) == 0) {
                    placeBlob(level, bounds, footPos.relative(direction), random, false, 5, 5, 5);
                }
            }
            footPos.move(Direction.DOWN);
        }

        // Build upward, shrinking the radius every four layers
        BlockPos.MutableBlockPos placePos = origin.mutable();
        int sinceTaper = 0;
        // Each layer adds one block of height; a build-height overflow ends placement but still
        // reports success.
        while (placePos.getY() <= topY) {
            if (level.isOutsideBuildHeight(placePos)) {
                return true;
            }
            set(level, bounds, placePos, Blocks.STONE.defaultBlockState());
            placeBlob(level, bounds, placePos, random, true, radius, radius + 1, radius);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (random.nextInt(5) == 0) {
                    placeBlob(level, bounds, placePos.relative(direction), random, true, radius, radius + 1, radius);
                }
            }
            sinceTaper++;
            // Every fourth layer the radius shrinks by one, so a start radius of 2 stops after 8
            // layers, while radius 7 could last 28 layers if topY allowed.
            if (sinceTaper == 4) {
                sinceTaper = 0;
                radius--;
                if (radius == 0) {
                    return true;
                }
            }
            placePos.move(Direction.UP);
        }
        return true;
    }

    private void placeBlob(WorldGenLevel level, BoundingBox bounds, BlockPos origin, RandomSource random,
                           boolean smooth, int rx, int ry, int rz) {
        // Blobs whose centre is within 3 blocks of the world floor are skipped entirely.
        if (origin.getY() <= level.getMinY() + 3) {
            return;
        }
        BlockPos pos = origin.immutable();
        for (int pass = 0; pass < 3; pass++) {
            // Averages the three radii and adds 0.5; for 5,5,5 this gives about 5.5, and for 2,3,2
            // about 2.83, so cells are limited by both the box and this ball.
            float reach = (rx + ry + rz) * 0.333F + 0.5F;
            BlockPos lo = pos.offset(-rx, -ry, -rz);
            BlockPos hi = pos.offset(rx, ry, rz);
            for (BlockPos cell : BlockPos.betweenClosed(lo, hi)) {
                if (cell.distSqr(pos) > reach * reach) {
                    continue;
                }
                // Grassy stone buried under a new stone cell is turned back to plain stone, so
                // overlapping blobs do not leave grass inside the rock.
                if (level.getBlockState(cell.below()).is(ModBlocks.STONE_GRASS_BLOCK.get())) {
                    set(level, bounds, cell.below(), Blocks.STONE.defaultBlockState());
                }
                set(level, bounds, cell, Blocks.STONE.defaultBlockState());
            }
            // Smoothing runs after the whole ball is filled, cell by cell, so earlier removals
            // change the neighbour counts seen by later cells.
            if (smooth) {
                for (BlockPos cell : BlockPos.betweenClosed(lo, hi)) {
                    if (cell.distSqr(pos) <= reach * reach) {
                        smooth(level, bounds, cell);
                    }
                }
            }
            // Turn exposed stone tops into grassy stone
            for (BlockPos cell : BlockPos.betweenClosed(lo, hi)) {
                if (cell.distSqr(pos) > reach * reach) {
                    continue;
                }
                // A cell counts as exposed when the block above is empty or short grass.
                boolean openAbove = level.isEmptyBlock(cell.above())
                        || level.getBlockState(cell.above()).is(Blocks.SHORT_GRASS);
                if (openAbove && level.getBlockState(cell).is(Blocks.STONE)
                        && level.getBlockState(cell.below()).is(Blocks.STONE)) {
                    set(level, bounds, cell, ModBlocks.STONE_GRASS_BLOCK.get().defaultBlockState());
                    // A quarter of new grassy tops also get short grass above them.
                    if (random.nextInt(4) == 0) {
                        set(level, bounds, cell.above(), Blocks.SHORT_GRASS.defaultBlockState());
                    }
                }
            }
            // Moves the next pass's centre by -1 or 0 on x and z and 0 or -1 on y, so the three
            // passes drift down and toward negative x and z.
            pos = pos.offset(-1 + random.nextInt(2), -random.nextInt(2), -1 + random.nextInt(2));
        }
    }

    private void smooth(WorldGenLevel level, BoundingBox bounds, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!isRockState(state)) {
            return;
        }
        // Rock resting on air or water cannot stay.
        if (level.getBlockState(pos.below()).isAir() || level.getFluidState(pos.below()).is(Fluids.WATER)) {
            // Unsupported rock is removed along with the block above it
            clear(level, bounds, pos);
            clear(level, bounds, pos.above());
        } else {
            // Counts horizontal neighbours that are not rock; a cell with three or four open sides
            // is removed as a spike.
            int exposed = 0;
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (!isRockState(level.getBlockState(pos.relative(direction)))) {
                    exposed++;
                }
            }
            if (exposed >= 3) {
                clear(level, bounds, pos);
            }
        }
    }

    private static boolean isRockState(BlockState state) {
        return state.is(Blocks.STONE) || state.is(ModBlocks.STONE_GRASS_BLOCK.get()) || state.is(Blocks.MOSS_BLOCK);
    }

    /**
     * Cleared cells become air at or above sea level and water below it, so carved rock under the
     * sea line floods.
     */
    private void clear(WorldGenLevel level, BoundingBox bounds, BlockPos pos) {
        set(level, bounds, pos, pos.getY() >= level.getSeaLevel()
                ? Blocks.AIR.defaultBlockState()
                : Blocks.WATER.defaultBlockState());
    }

    private void set(WorldGenLevel level, BoundingBox bounds, BlockPos pos, BlockState state) {
        // Writes outside bounds are silently dropped; flag 3 asks the level to update neighbours
        // and notify clients.
        if (bounds.isInside(pos)) {
            level.setBlock(pos, state, 3);
        }
    }
}
