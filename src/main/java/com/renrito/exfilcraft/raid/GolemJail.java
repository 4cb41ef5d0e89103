/*
 * Holds one jail's block coordinates and an enraged flag as an immutable record with a save codec;
 * asEnraged returns a flagged copy instead of changing the record.
 */
package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * One iron-golem holding cell position, plus whether its golem is enraged.
 */
public record GolemJail(int x, int y, int z, boolean enraged) {

    /**
     * A saved entry with no enraged key loads as not enraged.
     */
    public static final Codec<GolemJail> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(GolemJail::x),
            Codec.INT.fieldOf("y").forGetter(GolemJail::y),
            Codec.INT.fieldOf("z").forGetter(GolemJail::z),
            Codec.BOOL.optionalFieldOf("enraged", false).forGetter(GolemJail::enraged)
    ).apply(i, GolemJail::new));

    public GolemJail asEnraged() {
        return new GolemJail(x, y, z, true);
    }
}
