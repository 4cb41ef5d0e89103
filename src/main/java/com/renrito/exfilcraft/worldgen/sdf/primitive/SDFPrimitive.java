package com.renrito.exfilcraft.worldgen.sdf.primitive;

import com.renrito.exfilcraft.worldgen.sdf.SDF;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A basic shape centred on the origin, with the block it is filled with.
 */
public abstract class SDFPrimitive extends SDF {
    // Until setBlock is called the shape fills with stone.
    private Function<BlockPos, BlockState> placer = pos -> Blocks.STONE.defaultBlockState();

    /** Fills with a state chosen per world position. */
    public SDFPrimitive setBlock(Function<BlockPos, BlockState> placer) {
        this.placer = placer;
        return this;
    }

    public SDFPrimitive setBlock(BlockState state) {
        return setBlock(pos -> state);
    }

    public SDFPrimitive setBlock(Block block) {
        return setBlock(block.defaultBlockState());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return placer.apply(pos);
    }
}
