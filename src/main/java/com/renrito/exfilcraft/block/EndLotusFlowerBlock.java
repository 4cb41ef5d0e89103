/*
 * Keeps the bloom on top of a lotus stalk: it stands only on an EndLotusStemBlock and turns to air
 * once that support is gone. The seed's grow places it on the top stalk cell it has just set.
 * Breaking that stalk cell sends a DOWN update here, which re-runs canSurvive.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The bloom on top of an End lotus stalk; it falls when the stalk under it goes.
 */
public class EndLotusFlowerBlock extends Block {
    public static final MapCodec<EndLotusFlowerBlock> CODEC = simpleCodec(EndLotusFlowerBlock::new);

    /** A centred bloom 14 pixels wide and 12 high. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 12.0);

    public EndLotusFlowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<EndLotusFlowerBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block class is checked, not its state, so a waterlogged or a dry stem holds it
        // equally; anything else below fails.
        return level.getBlockState(pos.below()).getBlock() instanceof EndLotusStemBlock;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Only a change below can remove support, so updates from other directions return the
        // state without re-checking it.
        if (directionToNeighbour == Direction.DOWN && !canSurvive(state, level, pos)) {
            // The flower has no waterlogged state, so it leaves air behind, never water.
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }
}
