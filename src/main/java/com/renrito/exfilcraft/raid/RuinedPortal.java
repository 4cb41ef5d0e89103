package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** One ruined portal site at {@code (x, y, z)}, and whether it has been built yet. */
public record RuinedPortal(
        int x,
        int y,
        int z,
        boolean built) {
    /**
     * These field names are the stored keys, so renaming one stops saved records from reading
     * back.
     */
    public static final Codec<RuinedPortal> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(RuinedPortal::x),
            Codec.INT.fieldOf("y").forGetter(RuinedPortal::y),
            Codec.INT.fieldOf("z").forGetter(RuinedPortal::z),
            // Records stored without the field read as already built.
            Codec.BOOL.optionalFieldOf("built", true).forGetter(RuinedPortal::built))
            .apply(i, RuinedPortal::new));

    /**
     * Records are immutable, so this returns a new copy with only the flag changed.
     */
    public RuinedPortal withBuilt(boolean b) {
        return new RuinedPortal(x, y, z, b);
    }
}
