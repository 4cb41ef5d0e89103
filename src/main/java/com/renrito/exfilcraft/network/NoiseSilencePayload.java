/*
 * Carries a single integer mask from server to client, encoded as one VarInt.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: the noise silence mask. */
public record NoiseSilencePayload(int mask) implements CustomPacketPayload {
    public static final Type<NoiseSilencePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "noise_silence"));

    /**
     * VAR_INT writes the mask in one to five bytes, with fewer bytes for small values. A negative
     * mask, or one with its top bits set, always takes the full five bytes.
     */
    public static final StreamCodec<ByteBuf, NoiseSilencePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, NoiseSilencePayload::mask,
                    NoiseSilencePayload::new);

    @Override
    public Type<NoiseSilencePayload> type() {
        return TYPE;
    }
}
