/*
 * Plant block that behaves like RuPlantBlock but, on each client animation tick, may release faint
 * spores in its own colour. The colour is stored as the codec field spore_color, so it survives
 * serialisation alongside the block properties.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mushroom-like plant that differs from {@link RuPlantBlock} only by a faint coloured spore emitter;
 * the spore colour is stored as {@code spore_color}.
 */
public class BioshroomBlock extends RuPlantBlock {
    /**
     * Two fields: an int spore_color followed by the standard block properties, passed in that
     * order to the constructor.
     */
    public static final MapCodec<BioshroomBlock> CODEC = RecordCodecBuilder.mapCodec(
            i -> i.group(
                            Codec.INT.fieldOf("spore_color").forGetter(b -> b.color),
                            propertiesCodec()
                    )
                    .apply(i, BioshroomBlock::new));

    /**
     * Chance and spread radius passed to AmbientParticles for every spore tick.
     */
    private static final float CHANCE = 0.1F;
    private static final int SPREAD = 2;

    private final int color;

    public BioshroomBlock(int color, Properties properties) {
        super(properties, null);
        this.color = color;
    }

    @Override
    public MapCodec<? extends BioshroomBlock> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Runs client-side for display only. The particle helper rolls CHANCE itself.
        AmbientParticles.bioshroomSpores(level, pos, random, color, CHANCE, SPREAD);
    }
}
