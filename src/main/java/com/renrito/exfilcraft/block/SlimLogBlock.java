package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin log, oriented along its axis like a pillar, with an 8 by 8 pixel cross-section.
 */
public class SlimLogBlock extends RotatedPillarBlock {
    public static final MapCodec<SlimLogBlock> CODEC = simpleCodec(SlimLogBlock::new);

    /** The shape for each axis: a centred 8x8 beam running the full length of the block. */
    private static final VoxelShape X_SHAPE = box(0.0, 4.0, 4.0, 16.0, 12.0, 12.0);
    private static final VoxelShape Y_SHAPE = box(4.0, 0.0, 4.0, 12.0, 16.0, 12.0);
    private static final VoxelShape Z_SHAPE = box(4.0, 4.0, 0.0, 12.0, 12.0, 16.0);

    public SlimLogBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends RotatedPillarBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(AXIS)) {
            case X -> X_SHAPE;
            case Y -> Y_SHAPE;
            case Z -> Z_SHAPE;
        };
    }

    /** Skylight passes through the thin log. */
    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // This holds for every axis, including the horizontal ones.
        return true;
    }
}
