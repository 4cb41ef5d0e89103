package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A squat desert cactus on sand that pricks whatever walks into it, like a vanilla cactus.
 */
public class BarrelCactusBlock extends VegetationBlock {
    public static final MapCodec<BarrelCactusBlock> CODEC = simpleCodec(BarrelCactusBlock::new);

    /** A centred barrel 10 pixels wide and 9 high. */
    private static final VoxelShape SHAPE = Block.column(10.0, 0.0, 9.0);
    /** Damage per contact, as for a vanilla cactus. */
    private static final float PRICK_DAMAGE = 1.0F;

    public BarrelCactusBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<BarrelCactusBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Follows the position-based XZ offset the model is drawn with.
        return SHAPE.move(state.getOffset(pos));
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(BlockTags.SAND);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects,
                                boolean precise) {
        entity.hurt(level.damageSources().cactus(), PRICK_DAMAGE);
    }
}
