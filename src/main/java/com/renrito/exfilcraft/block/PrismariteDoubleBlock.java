/*
 * A two-block-tall plant that may only stand on a block with a solid render shape. On each client
 * animation tick it asks AmbientParticles to spawn sparkles with a one percent chance argument.
 * animateTick does not check HALF, so the lower and upper halves both run the call.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The large prismarite: a two-block-tall plant that gives off ambient sparkle particles.
 */
public class PrismariteDoubleBlock extends DoublePlantBlock {

    public static final MapCodec<PrismariteDoubleBlock> CODEC = simpleCodec(PrismariteDoubleBlock::new);

    /**
     * Passed on as the chance argument: 0.01, so one percent.
     */
    private static final float SPARKLE_CHANCE = 0.01f;

    public PrismariteDoubleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New states start as the lower half.
        this.registerDefaultState(this.stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    public MapCodec<PrismariteDoubleBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Only the state beneath is checked, through isSolidRender.
        return state.isSolidRender();
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        AmbientParticles.prismarite(level, pos, random, SPARKLE_CHANCE, 2, false);
    }
}
