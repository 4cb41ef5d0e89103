/*
 * A two-block plant whose spore colour is set at construction and encoded alongside its
 * properties. On the client, each animation tick hands that colour to
 * AmbientParticles.bioshroomSpores.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A double-tall bioshroom: a {@link DoublePlantBlock} that gives off coloured spore particles.
 */
public class TallBioshroomBlock extends DoublePlantBlock {
    /**
     * The colour is written as the spore_color integer field next to the block properties, so
     * encoding and decoding the block keeps it.
     */
    public static final MapCodec<TallBioshroomBlock> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.INT.fieldOf("spore_color").forGetter(block -> block.color),
                    propertiesCodec()
            ).apply(instance, TallBioshroomBlock::new));

    /** Chance per client animation tick to emit spores. */
    private static final float CHANCE = 0.20F;
    private static final int SPREAD = 3;

    private final int color;

    public TallBioshroomBlock(int color, BlockBehaviour.Properties properties) {
        super(properties);
        this.color = color;
    }

    @Override
    public MapCodec<TallBioshroomBlock> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Both halves of the plant are this block, so each half makes this call; CHANCE and SPREAD
        // are passed on unchanged.
        AmbientParticles.bioshroomSpores(level, pos, random, color, CHANCE, SPREAD);
    }
}
