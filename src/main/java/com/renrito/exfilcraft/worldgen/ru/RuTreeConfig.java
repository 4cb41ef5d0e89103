package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * Setup shared by the hand-built RU trees: the blocks for trunk, leaves and branches, and the
 * range of trunk heights.
 */
public record RuTreeConfig(
        BlockStateProvider trunkProvider,
        BlockStateProvider foliageProvider,
        // Side limbs, for trees whose branches differ from the trunk.
        BlockStateProvider branchProvider,
        int minimumSize,
        int sizeVariation) implements FeatureConfiguration {

    /**
     * minimum_size must be above zero and size_variation zero or more.
     */
    public static final Codec<RuTreeConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockStateProvider.CODEC.fieldOf("trunk_provider").forGetter(RuTreeConfig::trunkProvider),
            BlockStateProvider.CODEC.fieldOf("foliage_provider").forGetter(RuTreeConfig::foliageProvider),
            BlockStateProvider.CODEC.fieldOf("branch_provider").forGetter(RuTreeConfig::branchProvider),
            ExtraCodecs.POSITIVE_INT.fieldOf("minimum_size").forGetter(RuTreeConfig::minimumSize),
            ExtraCodecs.NON_NEGATIVE_INT.fieldOf("size_variation").forGetter(RuTreeConfig::sizeVariation)
    ).apply(instance, RuTreeConfig::new));

    /**
     * Returns minimumSize up to minimumSize + sizeVariation - 1, e.g. 5 and 3 give 5, 6 or 7.
     */
    public int height(RandomSource random) {
        // The guard keeps nextInt from being called with zero.
        return sizeVariation <= 0 ? minimumSize : random.nextInt(sizeVariation) + minimumSize;
    }
}
