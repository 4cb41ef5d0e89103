/*
 * A block that needs support beneath it: the sulphur crystal cluster keeps a fixed centred shape,
 * and when the block underneath changes it checks through canSurvive whether it still has a base,
 * turning into air if it does not. The block has no state properties, so every placed cluster
 * shares one state and one shape.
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
 * A cluster of sulphur crystals growing on the brimstone shores of sulphuric lakes.
 */
public class SulphurCrystalBlock extends Block {
    public static final MapCodec<SulphurCrystalBlock> CODEC = simpleCodec(SulphurCrystalBlock::new);

    /** A centred cluster 12 pixels wide and 10 high. */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 10.0);

    public SulphurCrystalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<SulphurCrystalBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // No offset is applied, so the outline is the same 12-wide, 10-high column at every
        // position.
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the centre of the upward face below must be sturdy: a full stone block passes,
        // while air fails.
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Only a change from below can take away support, so updates from other sides skip the
        // check; returning air removes the cluster as part of that neighbour update.
        if (directionToNeighbour == Direction.DOWN && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }
}
