package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A faction flag stand's base position in the overworld raid, and whether its structure has been built there. */
public record FlagStand(int x, int y, int z, boolean built) {
    /**
     * "built" is optional and defaults to false, so entries saved without it load as unbuilt.
     */
    public static final Codec<FlagStand> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(FlagStand::x),
            Codec.INT.fieldOf("y").forGetter(FlagStand::y),
            Codec.INT.fieldOf("z").forGetter(FlagStand::z),
            Codec.BOOL.optionalFieldOf("built", false).forGetter(FlagStand::built)
    ).apply(i, FlagStand::new));

    /**
     * Records are immutable, so this returns a copy with only built changed.
     */
    public FlagStand withBuilt(boolean b) {
        return new FlagStand(x, y, z, b);
    }
}
