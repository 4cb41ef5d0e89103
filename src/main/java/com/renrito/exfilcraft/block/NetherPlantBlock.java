package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModTags;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A small Nether plant (earlights, roots, sprouts, ferns) that roots in nylium or in any block
 * tagged to support infernal plants.
 */
public class NetherPlantBlock extends VegetationBlock {
    public static final MapCodec<NetherPlantBlock> CODEC = simpleCodec(NetherPlantBlock::new);

    /** A centred column 12 pixels wide and 13 high. */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 13.0);

    public NetherPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends NetherPlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Follows the position-based XZ offset the model is drawn with.
        return SHAPE.move(state.getOffset(pos));
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(BlockTags.NYLIUM) || state.is(ModTags.Blocks.SUPPORTS_INFERNAL_PLANT);
    }
}
