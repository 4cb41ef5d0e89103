package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.mixin.BlockStateLightAccessor;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Makes the torchflower emit light at torch level 14 by writing the light
 * emission of each of its possible block states through
 * {@link BlockStateLightAccessor}.
 */
public final class TorchflowerLight {
    /**
     * One below the full light level of 15.
     */
    private static final int TORCH_LIGHT = 14;

    private TorchflowerLight() {}

    public static void apply() {
        // Both the planted bloom and the pot: the pot has its own block, whose
        // states are not these ones.
        glow(Blocks.TORCHFLOWER);
        glow(Blocks.POTTED_TORCHFLOWER);
    }

    private static void glow(Block block) {
        // Block states are shared, so this changes every torchflower in every level; setting the
        // same value again changes nothing.
        for (var state : block.getStateDefinition().getPossibleStates()) {
            ((BlockStateLightAccessor) state).exfilcraft$setLightEmission(TORCH_LIGHT);
        }
    }
}
