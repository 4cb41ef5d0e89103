package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.worldgen.util.TreeBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * Layer helpers for the hand-laid RU foliage placers. A layer's y is counted from the foliage
 * attachment, shifted by the placer's sampled offset; a "large" layer is widened by one block on
 * the positive x and z sides to cover a 2x2 trunk.
 */
public final class RuFoliage {

    private RuFoliage() {}

    /** What every layer of one crown shares. */
    public static final class Context {
        final WorldGenLevel level;
        final FoliagePlacer.FoliageSetter setter;
        final RandomSource random;
        final BlockStateProvider provider;
        final BlockPos pos;
        final int offset;

        public Context(WorldGenLevel level, FoliagePlacer.FoliageSetter setter, RandomSource random,
                BlockStateProvider provider, BlockPos pos, int offset) {
            this.level = level;
            this.setter = setter;
            this.random = random;
            this.provider = provider;
            this.pos = pos;
            this.offset = offset;
        }
    }

    /** A full square of leaves, corners included. */
    public static void placeSquare(Context ctx, int radius, int y, boolean large) {
        placeSquare(ctx, radius, y, large, 1.0F);
    }

    /**
     * A square of leaves whose four corners are each kept with the given chance: 0 always rounds
     * them off, 1 always keeps them. A radius-0 square is one leaf and has no corners to drop.
     */
    public static void placeSquare(Context ctx, int radius, int y, boolean large, float cornerChance) {
        int grow = large ? 1 : 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius + grow; dx++) {
            for (int dz = -radius; dz <= radius + grow; dz++) {
                boolean corner = radius > 0
                        && (dx == -radius || dx == radius + grow)
                        && (dz == -radius || dz == radius + grow);
                if (corner && !(ctx.random.nextFloat() < cornerChance)) {
                    continue;
                }
                at.set(ctx.pos.getX() + dx, ctx.pos.getY() + y + ctx.offset, ctx.pos.getZ() + dz);
                placeLeaf(ctx, at);
            }
        }
    }

    /** A diamond of leaves: every cell within {@code radius} steps of the centre. */
    public static void placeDiamond(Context ctx, int radius, int y, boolean large) {
        placeDiamond(ctx, radius, radius, y, large);
    }

    /**
     * A square of the given radius with its corners cut along a diamond of {@code diamondRadius}
     * steps; a diamond radius above the square's keeps an octagon, e.g. 3 and 4.
     */
    public static void placeDiamond(Context ctx, int radius, int diamondRadius, int y, boolean large) {
        int grow = large ? 1 : 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius + grow; dx++) {
            for (int dz = -radius; dz <= radius + grow; dz++) {
                // A large layer is measured from its nearest of the four centre columns.
                int ax = dx > 0 ? dx - grow : -dx;
                int az = dz > 0 ? dz - grow : -dz;
                if (ax + az > diamondRadius) {
                    continue;
                }
                at.set(ctx.pos.getX() + dx, ctx.pos.getY() + y + ctx.offset, ctx.pos.getZ() + dz);
                placeLeaf(ctx, at);
            }
        }
    }

    /** One leaf at a position given in world coordinates. */
    public static void placeSingle(Context ctx, BlockPos pos) {
        placeLeaf(ctx, pos);
    }

    /** One leaf, placed with the given chance. */
    public static void placeSingle(Context ctx, BlockPos pos, float chance) {
        if (ctx.random.nextFloat() < chance) {
            placeLeaf(ctx, pos);
        }
    }

    /** Leaves go only into open space or over plants and other leaves, never over logs or ground. */
    private static void placeLeaf(Context ctx, BlockPos pos) {
        if (ctx.setter.isSet(pos) || ctx.level.isOutsideBuildHeight(pos)
                || !TreeBlocks.replaceableOrPlant(ctx.level.getBlockState(pos))) {
            return;
        }
        BlockPos at = pos.immutable();
        ctx.setter.set(at, ctx.provider.getState(ctx.level, ctx.random, at));
    }
}
