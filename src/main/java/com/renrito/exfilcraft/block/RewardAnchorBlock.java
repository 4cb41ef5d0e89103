package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An invisible marker left where a structure's reward will appear. Its
 * {@link RewardAnchorBlockEntity} names the reward kind, and the raid replaces the anchor with the
 * reward chest once the reward is earned.
 */
public class RewardAnchorBlock extends BaseEntityBlock {
    public static final MapCodec<RewardAnchorBlock> CODEC = simpleCodec(RewardAnchorBlock::new);

    public RewardAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<RewardAnchorBlock> codec() {
        return CODEC;
    }

    // Players should neither see nor target the marker.
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RewardAnchorBlockEntity(pos, state);
    }
}
