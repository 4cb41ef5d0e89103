package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * A pool carved into the surface: which blocks become water, which hold it in, how many layers
 * deep it may go, and the blocks its sloped banks are laid with.
 */
public record CarvedLimitedPoolConfig(
        int depth,
        BlockPredicate pool,
        BlockPredicate wall,
        BlockStateProvider slope,
        // The bank's top course, e.g. a grass block over the dirt of the slope.
        BlockStateProvider slopeTop,
        IntProvider slopeDepth) implements FeatureConfiguration {

    public static final Codec<CarvedLimitedPoolConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ExtraCodecs.POSITIVE_INT.fieldOf("depth").forGetter(CarvedLimitedPoolConfig::depth),
            BlockPredicate.CODEC.fieldOf("pool").forGetter(CarvedLimitedPoolConfig::pool),
            BlockPredicate.CODEC.fieldOf("wall").forGetter(CarvedLimitedPoolConfig::wall),
            BlockStateProvider.CODEC.fieldOf("slope").forGetter(CarvedLimitedPoolConfig::slope),
            BlockStateProvider.CODEC.fieldOf("slope_top").forGetter(CarvedLimitedPoolConfig::slopeTop),
            IntProviders.NON_NEGATIVE_CODEC.fieldOf("slope_depth").forGetter(CarvedLimitedPoolConfig::slopeDepth)
    ).apply(instance, CarvedLimitedPoolConfig::new));
}
