package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModTags;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.FlowerBedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A glowing Nether flower bed: vanilla flower-bed growth and placement, rooted in nylium or in
 * blocks tagged to support infernal plants. Its light follows the flower amount.
 */
public class NetherFlowerBedBlock extends FlowerBedBlock {
    public static final MapCodec<NetherFlowerBedBlock> CODEC = simpleCodec(NetherFlowerBedBlock::new);

    public NetherFlowerBedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<NetherFlowerBedBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(BlockTags.NYLIUM) || state.is(ModTags.Blocks.SUPPORTS_INFERNAL_PLANT);
    }
}
