package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * The underwater hyacinth stock column: its block and the range of heights.
 */
public record HyacinthStockConfig(BlockStateProvider stockProvider, int minimumSize, int sizeVariation)
        implements FeatureConfiguration {

    /**
     * size_variation must be above zero, because the feature draws nextInt(sizeVariation).
     */
    public static final Codec<HyacinthStockConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockStateProvider.CODEC.fieldOf("stock_provider").forGetter(HyacinthStockConfig::stockProvider),
            ExtraCodecs.NON_NEGATIVE_INT.fieldOf("minimum_size").forGetter(HyacinthStockConfig::minimumSize),
            ExtraCodecs.POSITIVE_INT.fieldOf("size_variation").forGetter(HyacinthStockConfig::sizeVariation)
    ).apply(instance, HyacinthStockConfig::new));
}
