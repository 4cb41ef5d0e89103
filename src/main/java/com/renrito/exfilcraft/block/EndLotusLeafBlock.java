/*
 * Keeps a lotus pad on top of fluid: it survives only while the cell under it holds fluid, and a
 * DOWN neighbour update that fails that check turns it to air. The seed's growPad places pads, and
 * grow checks for fluid below each pad cell before calling it.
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
 * A floating End lotus pad. It lies on the water surface, like a lily pad, and sinks away when
 * the water under it is gone.
 */
public class EndLotusLeafBlock extends Block {
    public static final MapCodec<EndLotusLeafBlock> CODEC = simpleCodec(EndLotusLeafBlock::new);

    /** A full-width pad, one and a half pixels thick. */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 1.5, 16.0);

    public EndLotusLeafBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<EndLotusLeafBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Any non-empty fluid state counts, so open water, flowing water or a waterlogged block
        // below all hold the pad; a dry block or air does not.
        return !level.getFluidState(pos.below()).isEmpty();
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Only the cell below matters, so other neighbours never re-run the check.
        if (directionToNeighbour == Direction.DOWN && !canSurvive(state, level, pos)) {
            // The pad sits above the water and has no waterlogged state, so air is always what
            // remains.
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }
}
