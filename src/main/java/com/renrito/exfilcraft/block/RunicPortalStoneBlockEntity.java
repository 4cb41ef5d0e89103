package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps a per-block fade clock for lit and dormant changes. No field here is saved.
 */
public class RunicPortalStoneBlockEntity extends BlockEntity {
    private boolean seen;
    private boolean lastLit;
    private long changedAtMs;

    public RunicPortalStoneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RUNIC_PORTAL_STONE.get(), pos, state);
    }

    /**
     * The instant the last dormant↔lit transition began. The first call reports a
     * fade already {@code fadeMs} old, so the initial state never plays as animation.
     */
    public long fadeStartMs(boolean lit, long nowMs, long fadeMs) {
        if (!seen) {
            seen = true;
            lastLit = lit;
            // For example, nowMs 1000 and fadeMs 250 give 750, so the fade already reads as
            // complete.
            changedAtMs = nowMs - fadeMs;
        } else if (lastLit != lit) {
            lastLit = lit;
            // Only a real change moves the clock. Repeated calls with the same value return the
            // same instant.
            changedAtMs = nowMs;
        }
        return changedAtMs;
    }
}
