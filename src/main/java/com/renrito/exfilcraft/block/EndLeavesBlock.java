package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Leaves of the End trees: vanilla decay and drops, and no falling-leaf particle.
 */
public class EndLeavesBlock extends LeavesBlock {
    public static final MapCodec<EndLeavesBlock> CODEC = simpleCodec(EndLeavesBlock::new);

    public EndLeavesBlock(BlockBehaviour.Properties properties) {
        super(0.0F, properties);
    }

    @Override
    public MapCodec<EndLeavesBlock> codec() {
        return CODEC;
    }

    // End leaves shed nothing.
    @Override
    protected void spawnFallingLeavesParticle(Level level, BlockPos pos, RandomSource random) {
    }
}
