/*
 * Holds one villager position as three integer block coordinates, with a codec that writes them as
 * named integer fields and rebuilds the record from them.
 */
package com.renrito.exfilcraft.raid;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The block position of a trapped villager.
 */
public record TrappedVillager(int x, int y, int z) {

    /**
     * Each coordinate is a required field keyed "x", "y" or "z", so decoding fails when any is
     * missing; the Function3 cast picks the three-argument apply for the canonical constructor.
     */
    public static final Codec<TrappedVillager> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(TrappedVillager::x),
            Codec.INT.fieldOf("y").forGetter(TrappedVillager::y),
            Codec.INT.fieldOf("z").forGetter(TrappedVillager::z)
    ).apply(i, (Function3<Integer, Integer, Integer, TrappedVillager>) TrappedVillager::new));
}
