/*
 * Builds a two-cell leaf cluster from a single placement. getStateForPlacement checks that the
 * cell above is free and returns the lower half. setPlacedBy then writes the upper half above it
 * as a copy of that state, so both halves share the same NATURAL value. From then on, updateShape
 * ties the halves together: when the partner cell stops being a matching opposite half, this half
 * turns to air, which lets the game remove a cluster whole. Placement always starts with NATURAL
 * false, so only code that sets the state directly produces natural clusters.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/**
 * A two-block Joshua leaf cluster sitting on a branch tip. The halves use
 * {@link DoublePlantBlock#HALF} and stand or fall together; {@link #NATURAL} marks clusters grown
 * with a tree, as against ones a player set.
 */
public class JoshuaLeavesBlock extends Block {
    public static final MapCodec<JoshuaLeavesBlock> CODEC = simpleCodec(JoshuaLeavesBlock::new);
    /**
     * Reuses the vanilla double-plant half property, so the halves are stored as lower and upper
     * just like tall flowers.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = DoublePlantBlock.HALF;
    public static final BooleanProperty NATURAL = BlockStateProperties.NATURAL;

    public JoshuaLeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER).setValue(NATURAL, false));
    }

    @Override
    public MapCodec<JoshuaLeavesBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF, NATURAL);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The upper half needs room above the clicked cell.
        BlockPos pos = context.getClickedPos();
        // At the world's top Y the upper half would fall outside the world. Returning null in
        // either case cancels the placement and keeps the item.
        if (pos.getY() >= context.getLevel().getMaxY()
                || !context.getLevel().getBlockState(pos.above()).canBeReplaced()) {
            return null;
        }
        return defaultBlockState();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
        // The upper half copies the placed state, so NATURAL and any other property stay the same
        // across both halves. UPDATE_ALL notifies the neighbours and sends the change to clients.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // A half whose partner is gone goes with it.
        boolean lower = state.getValue(HALF) == DoubleBlockHalf.LOWER;
        // A lower half watches the cell above it, and an upper half watches the cell below it.
        Direction partner = lower ? Direction.UP : Direction.DOWN;
        // The partner must be this block with the opposite half. If a lower half has air above it,
        // or another lower half, it becomes air. Updates from any other direction keep the state.
        if (directionToNeighbour == partner
                && (!neighbourState.is(this) || neighbourState.getValue(HALF) == state.getValue(HALF))) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }
}
