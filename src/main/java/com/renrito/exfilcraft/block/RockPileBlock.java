/*
 * A low stone heap that needs a sturdy centre on top of the block below it. canSurvive makes that
 * check, and updateShape reruns it whenever the block underneath changes, turning the pile into
 * air when support is gone. The outline is one fixed box, whatever the state.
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
 * A low pile of loose stones lying on solid ground.
 */
public class RockPileBlock extends Block {
    /**
     * The constructor takes only properties, so simpleCodec can rebuild the block from data alone.
     */
    public static final MapCodec<RockPileBlock> CODEC = simpleCodec(RockPileBlock::new);

    /** A centred heap 14 pixels wide and 5 high. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 5.0);

    public RockPileBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<RockPileBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A full solid block below passes; air or a block without a sturdy centre on its top face
        // fails.
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // A block placed beside or above never removes the pile; only a change underneath triggers
        // the check.
        if (directionToNeighbour == Direction.DOWN && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }
}
