package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModTags;
import com.renrito.exfilcraft.worldgen.sdf.PosInfo;
import com.renrito.exfilcraft.worldgen.util.GenBounds;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Base for End terrain features: anchors on the surface, checks the spot, then builds inside
 * the write bounds around the origin.
 */
public abstract class EndTerrainFeature extends Feature<NoneFeatureConfiguration> {

    protected EndTerrainFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    /** Reach into ground the way trees reach into dirt and grass: an explicit allow-list. */
    public static final Function<BlockState, Boolean> REPLACE = b -> b.is(ModTags.Blocks.END_PLANTABLE)
            || b.getBlock() instanceof LeavesBlock || b.is(BlockTags.LEAVES) || TreeBlocks.replaceableOrPlant(b);

    /** Post-process that leaves each state as it is. */
    protected static final Function<PosInfo, BlockState> KEEP = PosInfo::getState;

    /** The box the writes are confined to. */
    protected static BoundingBox writeBounds(WorldGenLevel level, BlockPos origin) {
        return GenBounds.of(level, origin);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        // Bounds come from the raw origin, before anchor() moves the position, so the box stays
        // around the origin's chunk.
        BoundingBox bounds = writeBounds(level, ctx.origin());
        // anchor() may draw from the same random as build(); reordering these calls changes what a
        // seed generates.
        BlockPos at = anchor(level, ctx.origin(), ctx.random());
        if (!eligible(level, at)) {
            return false;
        }
        return build(level, at, ctx.random(), bounds);
    }

    /** Where the feature stands: by default the surface above the origin. */
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource random) {
        return EndSurface.onSurface(level, origin);
    }

    /** A random surface column in the origin's chunk. */
    protected static BlockPos jitteredInChunk(WorldGenLevel level, BlockPos origin, RandomSource random) {
        // & ~15 floors to the chunk's minimum corner, also for negatives: x = -5 gives -16, and
        // adding 0..15 stays inside that chunk.
        BlockPos at = new BlockPos((origin.getX() & ~15) + random.nextInt(16), 0,
                (origin.getZ() & ~15) + random.nextInt(16));
        return EndSurface.onSurface(level, at);
    }

    /** The centre column of the origin's chunk, at Y 0. */
    protected static BlockPos chunkCentre(BlockPos origin) {
        // For example x = 37 gives 32 + 8 = 40. Y stays 0 for the caller to set.
        return new BlockPos((origin.getX() & ~15) + 8, 0, (origin.getZ() & ~15) + 8);
    }

    /** Sane height and plantable ground below the anchor. */
    protected boolean eligible(WorldGenLevel level, BlockPos at) {
        // The anchor is the first air cell, so below(3) and below(6) are 2 and 5 blocks under the
        // top block. Both must be plantable, so a thin shelf fails.
        return at.getY() >= 10
                && EndSurface.isEndGround(level, at.below(3))
                && EndSurface.isEndGround(level, at.below(6));
    }

    protected abstract boolean build(WorldGenLevel level, BlockPos at, RandomSource random, BoundingBox bounds);
}
