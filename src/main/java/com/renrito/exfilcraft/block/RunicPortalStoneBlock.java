package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Corner stone of an extraction portal frame. {@link #LIT} is set while the portal arms or stands
 * active; the block entity keeps the client's fade clock for the glow overlay.
 */
public class RunicPortalStoneBlock extends BaseEntityBlock {
    public static final MapCodec<RunicPortalStoneBlock> CODEC = simpleCodec(RunicPortalStoneBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public RunicPortalStoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    public MapCodec<RunicPortalStoneBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RunicPortalStoneBlockEntity(pos, state);
    }
}
