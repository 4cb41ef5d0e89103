package com.renrito.exfilcraft.worldgen.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared block-placement helpers for the tree generators.
 */
public final class TreeBlocks {

    private TreeBlocks() {}

    /** Block update flags: notify clients, suppress neighbor block updates. */
    public static final int SET_SILENT = 34;

    /**
     * Clockwise order starting at north.
     */
    public static final Direction[] HORIZONTAL = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    /**
     * Uses SET_SILENT, so neighbors get no update from blocks placed mid-generation.
     */
    public static void setWithoutUpdate(LevelAccessor level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, SET_SILENT);
    }

    public static void setWithoutUpdate(LevelAccessor level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), SET_SILENT);
    }

    /** True if the spot is open space (air, leaves, or replaceable to worldgen). */
    public static boolean replaceableOrPlant(BlockState state) {
        // Any one match counts; leaves and tree-replaceable blocks count as open, so trunks and
        // canopies can overwrite them.
        return state.isAir()
                || state.canBeReplaced()
                || state.is(BlockTags.LEAVES)
                || state.is(BlockTags.REPLACEABLE_BY_TREES);
    }
}
