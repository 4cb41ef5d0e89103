package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A sculk flower that opens ({@link #OPEN}, brighter) while a living thing brushes through it and
 * closes again a moment after it is left alone.
 */
public class SculkBlossomBlock extends VegetationBlock {
    public static final MapCodec<SculkBlossomBlock> CODEC = simpleCodec(SculkBlossomBlock::new);
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /** Ticks an open blossom waits before checking whether to close. */
    private static final int CLOSE_DELAY = 40;
    /** A centred flower 12 pixels wide and 10 high. */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 10.0);

    public SculkBlossomBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(OPEN, false));
    }

    @Override
    public MapCodec<SculkBlossomBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Follows the position-based XZ offset the model is drawn with.
        return SHAPE.move(state.getOffset(pos));
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects,
                                boolean precise) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof LivingEntity)) return;
        if (!state.getValue(OPEN)) {
            server.setBlock(pos, state.setValue(OPEN, true), Block.UPDATE_CLIENTS);
        }
        // Each touch pushes the close check back.
        server.scheduleTick(pos, this, CLOSE_DELAY);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(OPEN)) {
            level.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_CLIENTS);
        }
    }
}
