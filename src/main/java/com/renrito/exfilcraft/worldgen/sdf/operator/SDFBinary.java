package com.renrito.exfilcraft.worldgen.sdf.operator;

import com.renrito.exfilcraft.worldgen.sdf.SDF;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An operator joining two shapes. Each block comes from the source that was nearer (had the lower
 * distance) at the last measured point.
 */
public abstract class SDFBinary extends SDF {
    protected SDF sourceA;
    protected SDF sourceB;
    private boolean firstValue;

    public SDFBinary setSourceA(SDF sourceA) {
        this.sourceA = sourceA;
        return this;
    }

    public SDFBinary setSourceB(SDF sourceB) {
        this.sourceB = sourceB;
        return this;
    }

    /** Records which source owns the point just measured; subclasses call it from getDistance. */
    protected void selectValue(float a, float b) {
        this.firstValue = a < b;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return firstValue ? sourceA.getBlockState(pos) : sourceB.getBlockState(pos);
    }
}
