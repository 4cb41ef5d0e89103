package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The low sprout covering brimsprout nylium: a {@link NetherPlantBlock} with a shorter outline.
 */
public class BrimsproutBlock extends NetherPlantBlock {
    public static final MapCodec<BrimsproutBlock> CODEC = simpleCodec(BrimsproutBlock::new);

    /** A centred column 14 pixels wide and 3 high. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 3.0);

    public BrimsproutBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<BrimsproutBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE.move(state.getOffset(pos));
    }
}
