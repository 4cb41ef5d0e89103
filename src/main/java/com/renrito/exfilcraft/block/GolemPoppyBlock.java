package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The poppy a freed iron golem gives. Planted, it is drawn by its block entity's renderer as the
 * poppy item model, so the block itself has no model.
 */
public class GolemPoppyBlock extends VegetationBlock implements EntityBlock {
    public static final MapCodec<GolemPoppyBlock> CODEC = simpleCodec(GolemPoppyBlock::new);

    /** A centred flower 6 pixels wide and 10 high, like a vanilla poppy. */
    private static final VoxelShape SHAPE = Block.column(6.0, 0.0, 10.0);

    public GolemPoppyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<GolemPoppyBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    // GolemPoppyRenderer draws the item model in place of a block model.
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GolemPoppyBlockEntity(pos, state);
    }
}
