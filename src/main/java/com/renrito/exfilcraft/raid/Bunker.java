/*
 * A circular bunker zone with a centre, floor y, radius and tier, serialised by a codec in which y
 * is optional.
 */
package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record Bunker(int centerX, int centerZ, int y, int radius, int tier) {

    /**
     * Value of y when the field is absent from serialised data.
     */
    public static final int NO_Y = Integer.MIN_VALUE;

    /**
     * Horizontal test with the edge included: at radius 10, the point (centerX+6, centerZ+8) gives
     * 36+64 = 100 and counts as inside.
     */
    public boolean contains(double x, double z) {
        double dx = x - centerX;
        double dz = z - centerZ;
        return dx * dx + dz * dz <= (double) radius * radius;
    }

    public static final Codec<Bunker> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("centerX").forGetter(Bunker::centerX),
            Codec.INT.fieldOf("centerZ").forGetter(Bunker::centerZ),
            Codec.INT.optionalFieldOf("y", NO_Y).forGetter(Bunker::y),
            Codec.INT.fieldOf("radius").forGetter(Bunker::radius),
            Codec.INT.fieldOf("tier").forGetter(Bunker::tier)
    ).apply(i, Bunker::new));
}
