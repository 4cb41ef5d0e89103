package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IceBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Lily-pad-style surface vegetation. Flat shape on the surface, sits on water or ice
 * with no fluid above.
 */
public class DuckweedBlock extends VegetationBlock {
    /**
     * Codec for this block's properties only.
     */
    public static final MapCodec<DuckweedBlock> CODEC = simpleCodec(DuckweedBlock::new);

    /** Near-flat: 14px footprint hugging the surface, 1.5px tall. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 1.5);

    public DuckweedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<DuckweedBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Lily-pad-style: sunlight passes through to the water below as if the surface were bare. */
    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Any other placed block replaces duckweed; more duckweed does not.
        return context.getItemInHand().getItem() != this.asItem();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos blockPos = pos.below();
        return this.mayPlaceOn(level.getBlockState(blockPos), level, blockPos);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Here pos is the block below the duckweed.
        FluidState here = level.getFluidState(pos);
        FluidState above = level.getFluidState(pos.above());
        // Fluids.WATER is source water only, so flowing water cannot hold duckweed. The position
        // above, which is the duckweed's own space, must hold no fluid, so it cannot sit
        // submerged.
        return (here.getType() == Fluids.WATER || state.getBlock() instanceof IceBlock)
                && above.getType() == Fluids.EMPTY;
    }
}
