/*
 * Uses the same anchoring rule as HangingVineBlock, but a strand cell has no state and one fixed
 * outline. Only an update arriving from above can remove a cell. When the top cell loses its host
 * it turns to air, and the cell beneath then sees that change from above and fails the same test.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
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
 * A strand of vines (wisteria) hanging from leaves or from a solid underside; a strand whose top
 * loses its hold drops away cell by cell.
 */
public class HangingVinesBlock extends Block implements AnchoredDecor {
    public static final MapCodec<HangingVinesBlock> CODEC = simpleCodec(HangingVinesBlock::new);

    /** A centred strand 14 pixels wide, the full cell high. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 16.0);

    public HangingVinesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<HangingVinesBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos above = pos.above();
        BlockState host = level.getBlockState(above);
        // The cell above must be another strand cell, a leaves-tagged block or a block whose
        // underside is sturdy.
        return host.is(this) || host.is(BlockTags.LEAVES) || host.isFaceSturdy(level, above, Direction.DOWN);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Updates from the sides or from below leave the state unchanged, so only a change above a
        // cell can break it.
        if (directionToNeighbour == Direction.UP && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }
}
