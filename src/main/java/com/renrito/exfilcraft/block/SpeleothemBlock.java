/*
 * Extends the library speleothem so that the sound played when a stalactite lands is set per block
 * rather than fixed. The two-argument constructor falls back to 1045.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A speleothem with a configurable stalactite landing sound.
 */
public class SpeleothemBlock extends net.minecraft.world.level.block.SpeleothemBlock {
    private final int landingSound;
    private final MapCodec<SpeleothemBlock> codec;

    public SpeleothemBlock(BlockState blockToGrowOn, int landingSound, BlockBehaviour.Properties properties) {
        super(blockToGrowOn, properties);
        this.landingSound = landingSound;
        // The codec is built per instance because it must capture blockToGrowOn and landingSound,
        // which only the constructor holds. A decoded block gets the same two values, and only its
        // properties come from data.
        this.codec = RecordCodecBuilder.mapCodec(instance -> instance.group(propertiesCodec())
                .apply(instance, props -> new SpeleothemBlock(blockToGrowOn, landingSound, props)));
    }

    public SpeleothemBlock(BlockState blockToGrowOn, BlockBehaviour.Properties properties) {
        this(blockToGrowOn, 1045, properties);
    }

    @Override
    public MapCodec<? extends net.minecraft.world.level.block.SpeleothemBlock> codec() {
        return codec;
    }

    @Override
    protected int getStalactiteLandingSound() {
        return landingSound;
    }
}
