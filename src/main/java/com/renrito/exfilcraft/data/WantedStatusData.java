/*
 * Holds one player's wanted level as a mutable int, sent over the network as a single var-int.
 */
package com.renrito.exfilcraft.data;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Per-player wanted level, synced as a single var-int.
 */
public final class WantedStatusData {
    /** Current wanted level. */
    public int level;

    public WantedStatusData() {
        this(0);
    }

    public WantedStatusData(int level) {
        this.level = level;
    }

    /**
     * Var-int encoding uses fewer bytes for small non-negative levels; decoding passes the read
     * value to the one-argument constructor, bypassing the zero default.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WantedStatusData> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, d -> d.level,
                    WantedStatusData::new);
}
