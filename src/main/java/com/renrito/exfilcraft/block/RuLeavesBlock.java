package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.ParticleUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jspecify.annotations.Nullable;

/**
 * A {@link LeavesBlock} (natural decay, item drops, fire spread) whose falling-leaf
 * particle is supplied by the caller. A {@code null} supplier spawns no particle.
 */
public class RuLeavesBlock extends LeavesBlock {

    /**
     * A decoded block has particle chance 0 and no particle, so it never spawns falling leaves.
     */
    public static final MapCodec<RuLeavesBlock> CODEC =
            simpleCodec(p -> new RuLeavesBlock(0.0F, null, p));

    private final @Nullable Supplier<ParticleOptions> particle;

    public RuLeavesBlock(float particleChance, @Nullable Supplier<ParticleOptions> particle,
                         BlockBehaviour.Properties properties) {
        super(particleChance, properties);
        this.particle = particle;
    }

    @Override
    public MapCodec<? extends LeavesBlock> codec() {
        return CODEC;
    }

    /** Drop the supplied particle below this leaf, if there is one. */
    @Override
    protected void spawnFallingLeavesParticle(Level level, BlockPos pos, RandomSource random) {
        // A null supplier means no particle, and get() is never reached.
        if (particle == null) {
            return;
        }
        // The supplier is resolved on each spawn, so the particle type may be registered after
        // this block.
        ParticleUtils.spawnParticleBelow(level, pos, random, particle.get());
    }
}
