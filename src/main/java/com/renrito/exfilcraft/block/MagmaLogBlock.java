/*
 * Flags the top log of a magma log column through the transition_block state, kept in step at
 * placement and whenever a neighbour changes. A log above counts whatever its axis, so a sideways
 * log resting on top still clears the flag below it.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A magma log. Its {@code transition_block} state is set while no
 * magma log sits directly above it, marking the top of a column.
 */
public class MagmaLogBlock extends RotatedPillarBlock {
    public static final MapCodec<MagmaLogBlock> CODEC = simpleCodec(MagmaLogBlock::new);
    public static final BooleanProperty TRANSITION = BooleanProperty.create("transition_block");

    public MagmaLogBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(TRANSITION, true).setValue(AXIS, Direction.Axis.Y));
    }

    @Override
    public MapCodec<MagmaLogBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // AXIS is listed here because this override replaces the pillar block's own state
        // definition instead of calling it.
        builder.add(TRANSITION, AXIS);
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            LevelReader level,
            ScheduledTickAccess ticks,
            BlockPos pos,
            Direction directionToNeighbour,
            BlockPos neighbourPos,
            BlockState neighbourState,
            RandomSource random) {
        // Recomputed on every neighbour update, from any side: stacking a log onto this one sets
        // the flag here to false, and breaking that top log sets it back to true.
        return state.setValue(TRANSITION, !level.getBlockState(pos.above()).is(this));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState placed = super.getStateForPlacement(context);
        // Reads whatever already sits above the clicked position, while the axis comes from the
        // pillar block's placement logic.
        boolean capped = !context.getLevel().getBlockState(context.getClickedPos().above()).is(this);
        return placed == null ? null : placed.setValue(TRANSITION, capped);
    }
}
