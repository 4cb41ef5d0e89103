/*
 * Emits falling spores from a mushroom cap on the client's random display ticks, with the tint and
 * emission rate set per block instance. Both values come from the constructor and are also read
 * and written by CODEC under spore_color and spore_chance.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModParticles;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A glowing bioshroom cap. It sheds a slow curtain of spores of its
 * own color, dropping from the underside of the cap.
 */
public class GlowingBioshroomBlock extends Block {

    public static final MapCodec<GlowingBioshroomBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(Codec.INT.fieldOf("spore_color").forGetter(b -> b.color),
                   Codec.FLOAT.fieldOf("spore_chance").forGetter(b -> b.chance), propertiesCodec())
            .apply(i, GlowingBioshroomBlock::new));

    /** Where the spores fall from: the underside of the cap. */
    private static final double DRIP_HEIGHT = 0.7;

    private final int color;
    private final float chance;

    public GlowingBioshroomBlock(int color, float chance, BlockBehaviour.Properties properties) {
        super(properties);
        this.color = color;
        this.chance = chance;
    }

    @Override
    public MapCodec<GlowingBioshroomBlock> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // nextFloat is in [0, 1), so a chance of 0.25 emits on about one call in four; 0 or less
        // never emits and 1 or more always does.
        if (random.nextFloat() >= chance) {
            return;
        }
        // The spawn point is random across the block's X and Z, at the cap's underside height,
        // with zero starting velocity.
        level.addParticle(ColorParticleOption.create(ModParticles.FALLING_SPORE.get(), color),
                pos.getX() + random.nextDouble(), pos.getY() + DRIP_HEIGHT, pos.getZ() + random.nextDouble(),
                0.0, 0.0, 0.0);
    }
}
