package com.renrito.exfilcraft.worldgen.sdf.operator;

import com.renrito.exfilcraft.worldgen.sdf.SDF;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An operator on one source shape; the blocks are the source's.
 */
public abstract class SDFUnary extends SDF {
    protected SDF source;

    public SDFUnary setSource(SDF source) {
        this.source = source;
        return this;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }
}
