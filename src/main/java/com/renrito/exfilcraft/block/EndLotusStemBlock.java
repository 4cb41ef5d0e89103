/*
 * Keeps the stalk of a lotus, one cell per block, each standing on another stalk or on
 * End-plantable ground. Each cell records WATERLOGGED from the water it was placed in, reports a
 * water source while set, and keeps that water ticking on neighbour changes. When the cell below
 * stops supporting it, the stalk gives way to water or air depending on that flag. The seed block
 * reuses WATER_TICK_DELAY for the same water scheduling, and its grow builds the column bottom-up,
 * setting the flag per cell from the fluid there.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModTags;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The stalk of an End lotus, rising from the pond bed through the water to the flower. Cells
 * under the surface are {@link #WATERLOGGED}; each cell stands on stalk or End ground.
 */
public class EndLotusStemBlock extends Block implements SimpleWaterloggedBlock, StackedPlant {
    public static final MapCodec<EndLotusStemBlock> CODEC = simpleCodec(EndLotusStemBlock::new);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /** A centred stalk 6 pixels wide, the full cell high. */
    private static final VoxelShape SHAPE = Block.column(6.0, 0.0, 16.0);
    /** Ticks between water updates, as for open water. */
    static final int WATER_TICK_DELAY = 5;

    public EndLotusStemBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Dry by default; placement and the seed's grow set the flag from the fluid in the target
        // cell.
        registerDefaultState(defaultBlockState().setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<EndLotusStemBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Flowing water has its own fluid type, so only a water source cell makes the placed stalk
        // waterlogged.
        boolean water = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        return defaultBlockState().setValue(WATERLOGGED, water);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged stalk reports a still source, so fluid checks on this cell see water
        // rather than an empty cell.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // A stalk on a stalk survives, so a column is held up cell by cell from the tagged ground
        // at its base; the seed's grow starts the column in the seed's own cell, which stands on
        // that ground.
        return below.is(this) || below.is(ModTags.Blocks.END_PLANTABLE);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Scheduled on every neighbour change, whether or not the stalk survives, so the water in
        // it keeps flowing like open water.
        if (state.getValue(WATERLOGGED)) ticks.scheduleTick(pos, Fluids.WATER, WATER_TICK_DELAY);
        if (directionToNeighbour == Direction.DOWN && !canSurvive(state, level, pos)) {
            // A cell under the surface leaves a water source so the pond is not holed; a dry cell
            // above the water leaves air.
            return state.getValue(WATERLOGGED) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        return state;
    }
}
