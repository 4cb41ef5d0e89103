/*
 * Holds one player's stealth factor as a mutable float, sent over the network as a single float.
 */
package com.renrito.exfilcraft.data;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Per-player stealth factor, synced as a single float.
 */
public final class StealthData {
    /** Stealth factor; defaults to 1.0. */
    public float factor;

    public StealthData() {
        this(1.0f);
    }

    public StealthData(float factor) {
        this.factor = factor;
    }

    /**
     * Decoding reads one float and passes it to the one-argument constructor, so the 1.0 default
     * applies only to the no-argument constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StealthData> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, d -> d.factor,
                    StealthData::new);
}
