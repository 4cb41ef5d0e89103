/*
 * Holds one tunnel's anchor and activation fields as an immutable record, with a codec for saving
 * it and helpers that convert between the stored int ordinal and ActivationState.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.extraction.ActivationState;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

// A tunnel's anchor (x, y, z) and its persisted activation state.
// activationState ordinal maps to ActivationState; activationTicks is the arming countdown.
public record Tunnel(int x, int y, int z, int activationState, int activationTicks) {
    /**
     * Coordinates are required when decoding, but activationState and activationTicks fall back to
     * 0 when absent, so data holding only a position still loads.
     */
    public static final Codec<Tunnel> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("x").forGetter(Tunnel::x),
            Codec.INT.fieldOf("y").forGetter(Tunnel::y),
            Codec.INT.fieldOf("z").forGetter(Tunnel::z),
            Codec.INT.optionalFieldOf("activationState", 0).forGetter(Tunnel::activationState),
            Codec.INT.optionalFieldOf("activationTicks", 0).forGetter(Tunnel::activationTicks)
    ).apply(instance, (x, y, z, activationState, activationTicks) ->
            new Tunnel(x, y, z, activationState, activationTicks)));

    /**
     * A fresh tunnel gets ordinal 0 and no countdown, the same values the codec fills in for
     * missing fields.
     */
    public Tunnel(int x, int y, int z) { this(x, y, z, 0, 0); }

    public BlockPos pos() { return new BlockPos(x, y, z); }

    public ActivationState activation() { return ActivationState.byOrdinal(activationState); }

    /**
     * Records are immutable, so this returns a new Tunnel at the same anchor; callers must store
     * the result for the change to persist.
     */
    public Tunnel withActivation(ActivationState s, int ticks) {
        return new Tunnel(x, y, z, s.ordinal(), ticks);
    }
}
