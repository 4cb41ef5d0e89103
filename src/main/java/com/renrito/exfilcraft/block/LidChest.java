package com.renrito.exfilcraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A chest block entity that keeps its own viewer count, so its renderer can open the lid while
 * anyone is looking inside.
 */
public interface LidChest {
    /** Players viewing the chest now; above zero the lid is open. */
    int getOpenCount();

    /**
     * Plays the chest sound for a change of viewer count: the open sound when the first viewer
     * arrives, the close sound when the last one leaves, nothing otherwise.
     */
    static void playViewerSound(Level level, BlockPos pos, BlockState state, int before, int after) {
        if (before == 0 && after > 0) {
            level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 0.5F,
                    level.getRandom().nextFloat() * 0.1F + 0.9F);
        } else if (before > 0 && after == 0) {
            level.playSound(null, pos, SoundEvents.CHEST_CLOSE, SoundSource.BLOCKS, 0.5F,
                    level.getRandom().nextFloat() * 0.1F + 0.9F);
        }
    }
}
