/*
 * Shows client-side particles above a vent block, but only while the space directly above it is
 * air. Each animate tick puffs white ash, and about one tick in three also sends up cosy campfire
 * smoke from the same spot, slightly lower and rising faster.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A basalt vent in ashen ground that breathes smoke and ash from its top while nothing covers
 * it.
 */
public class AshVentBlock extends Block {
    public static final MapCodec<AshVentBlock> CODEC = simpleCodec(AshVentBlock::new);

    /** One animate tick in this many puffs smoke. */
    private static final int SMOKE_ODDS = 3;

    public AshVentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<AshVentBlock> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Any block above that is not air stops all particles, even a partial block like a slab.
        if (!level.getBlockState(pos.above()).isAir()) return;
        // The offset spans from -0.2 to just under +0.2 blocks around the centre, so x and z fall
        // between 0.3 and 0.7 into the cell.
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.4;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.4;
        level.addParticle(ParticleTypes.WHITE_ASH, x, pos.getY() + 1.1, z, 0.0, 0.05, 0.0);
        if (random.nextInt(SMOKE_ODDS) == 0) {
            level.addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, pos.getY() + 1.0, z, 0.0, 0.07, 0.0);
        }
    }
}
