/*
 * Reuses the helix tree's growth unchanged and swaps only the three states it places: wood for
 * trunk bodies, log where wood has wood above and below, and leaves for the cap.
 */
package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The helix tree's shape grown from dragon tree wood and leaves.
 */
public class DragonHelixTreeFeature extends HelixTreeFeature {

    @Override
    protected BlockState wood() {
        return ModBlocks.DRAGON_TREE_WOOD.get().defaultBlockState();
    }

    @Override
    protected BlockState log() {
        return ModBlocks.DRAGON_TREE_LOG.get().defaultBlockState();
    }

    @Override
    protected BlockState leaves() {
        return ModBlocks.DRAGON_TREE_LEAVES.get().defaultBlockState();
    }
}
