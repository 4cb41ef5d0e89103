/*
 * Holds the two block states a feature configuration needs, and pairs them with a codec so the
 * configuration can be read from data and written back.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** Sea rocks: the rock block and an alternate block. */
public record SeaRockConfig(BlockState state, BlockState altState) implements FeatureConfiguration {

    /**
     * Maps the record fields to the keys "state" and "alt_state"; both keys are required, since
     * neither field is given a default.
     */
    public static final Codec<SeaRockConfig> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockState.CODEC.fieldOf("state").forGetter(SeaRockConfig::state),
            BlockState.CODEC.fieldOf("alt_state").forGetter(SeaRockConfig::altState)
    ).apply(i, SeaRockConfig::new));
}
