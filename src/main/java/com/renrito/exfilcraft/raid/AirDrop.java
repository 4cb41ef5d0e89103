package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * An air drop over a raid map, tracked through the PENDING → RELEASED → LANDED → CLAIMED states.
 */
public record AirDrop(
        int releaseTick,    // game tick at which the drop is released
        int ringX,          // world X of the ring's centre
        int ringZ,          // world Z of the ring's centre
        int radius,         // radius of the ring
        int tierIndex,      // which tier this drop came from
        int status,         // PENDING / RELEASED / LANDED / CLAIMED
        int landX, int landZ, // the landing point
        int targetX, int targetZ, // the point the drop aims at
        boolean guarded     // whether the drop is guarded
) {

    /**
     * status is a plain int expected to be one of these four values. The codec accepts any int
     * without checking the range.
     */
    public static final int PENDING  = 0;
    public static final int RELEASED = 1;
    public static final int LANDED   = 2;
    public static final int CLAIMED  = 3;

    /**
     * Missing land/target coordinates decode as 0 and a missing guarded flag decodes as false.
     * Only the first six fields are required.
     */
    public static final Codec<AirDrop> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("releaseTick").forGetter(AirDrop::releaseTick),
            Codec.INT.fieldOf("ringX").forGetter(AirDrop::ringX),
            Codec.INT.fieldOf("ringZ").forGetter(AirDrop::ringZ),
            Codec.INT.fieldOf("radius").forGetter(AirDrop::radius),
            Codec.INT.fieldOf("tierIndex").forGetter(AirDrop::tierIndex),
            Codec.INT.fieldOf("status").forGetter(AirDrop::status),
            Codec.INT.optionalFieldOf("landX", 0).forGetter(AirDrop::landX),
            Codec.INT.optionalFieldOf("landZ", 0).forGetter(AirDrop::landZ),
            Codec.INT.optionalFieldOf("targetX", 0).forGetter(AirDrop::targetX),
            Codec.INT.optionalFieldOf("targetZ", 0).forGetter(AirDrop::targetZ),
            Codec.BOOL.optionalFieldOf("guarded", false).forGetter(AirDrop::guarded)
    ).apply(i, AirDrop::new));

    /**
     * The record is immutable, so callers must store the returned copy. Every field except status
     * is carried over.
     */
    public AirDrop withStatus(int s) {
        return new AirDrop(releaseTick, ringX, ringZ, radius, tierIndex,
                s, landX, landZ, targetX, targetZ, guarded);
    }

    /**
     * Sets the landing point and the LANDED status together, leaving the target unchanged.
     */
    public AirDrop landedAt(int x, int z) {
        return new AirDrop(releaseTick, ringX, ringZ, radius, tierIndex,
                LANDED, x, z, targetX, targetZ, guarded);
    }

    /**
     * Can only turn guarding on; nothing here sets it back to false.
     */
    public AirDrop withGuarded() {
        return new AirDrop(releaseTick, ringX, ringZ, radius, tierIndex,
                status, landX, landZ, targetX, targetZ, true);
    }
}
