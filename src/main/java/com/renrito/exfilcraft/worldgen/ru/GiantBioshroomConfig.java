/*
 * Holds the block-state providers and stem-size numbers that the giant bioshroom features read,
 * decoded from data through CODEC. The codec enforces a positive minimum_size and a non-negative
 * size_variation, and height() turns these two numbers into a random stem height.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * Setup of the giant bioshrooms: the blocks for stem, cap and glowing plating,
 * and the range of stem heights.
 */
public record GiantBioshroomConfig(
        BlockStateProvider stemProvider,
        BlockStateProvider capProvider,
        // The glowing blocks placed around or under the cap.
        BlockStateProvider glowProvider,
        int minimumSize,
        int sizeVariation) implements FeatureConfiguration {

    /**
     * The data key glow_block_provider fills the glowProvider component; each other key is its
     * component's name in snake case.
     */
    public static final Codec<GiantBioshroomConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockStateProvider.CODEC.fieldOf("stem_provider").forGetter(GiantBioshroomConfig::stemProvider),
            BlockStateProvider.CODEC.fieldOf("cap_provider").forGetter(GiantBioshroomConfig::capProvider),
            BlockStateProvider.CODEC.fieldOf("glow_block_provider").forGetter(GiantBioshroomConfig::glowProvider),
            ExtraCodecs.POSITIVE_INT.fieldOf("minimum_size").forGetter(GiantBioshroomConfig::minimumSize),
            ExtraCodecs.NON_NEGATIVE_INT.fieldOf("size_variation").forGetter(GiantBioshroomConfig::sizeVariation)
    ).apply(instance, GiantBioshroomConfig::new));

    public int height(RandomSource random) {
        // nextInt needs a positive bound, so a variation of 0 or less returns the minimum
        // directly. Otherwise the result lies in [minimum, minimum + variation - 1]: a minimum of
        // 5 with a variation of 3 gives 5, 6 or 7.
        return sizeVariation <= 0 ? minimumSize : random.nextInt(sizeVariation) + minimumSize;
    }
}
