package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jspecify.annotations.Nullable;

/**
 * Leaves of the apple oak: {@link RuLeavesBlock} leaves whose loot table yields the apples,
 * shedding the supplied leaf particle at {@code dropChance} per animate tick.
 */
public class AppleLeavesBlock extends RuLeavesBlock {
    /** Like RuLeavesBlock's codec, a decoded block sheds no particle. */
    public static final MapCodec<AppleLeavesBlock> CODEC =
            simpleCodec(p -> new AppleLeavesBlock(0.0F, null, p));

    public AppleLeavesBlock(float dropChance, @Nullable Supplier<ParticleOptions> particle,
                            BlockBehaviour.Properties properties) {
        super(dropChance, particle, properties);
    }

    @Override
    public MapCodec<? extends LeavesBlock> codec() {
        return CODEC;
    }
}
