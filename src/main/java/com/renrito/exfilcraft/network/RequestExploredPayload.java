/*
 * Defines a field-less request for the player's explored data; only its payload id carries meaning
 * on the wire.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Ask for the player's explored data. Carries no fields. */
public record RequestExploredPayload() implements CustomPacketPayload {
    public static final Type<RequestExploredPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "request_explored"));
    /**
     * The unit codec writes no bytes and decodes to this one shared instance.
     */
    public static final StreamCodec<ByteBuf, RequestExploredPayload> STREAM_CODEC = StreamCodec.unit(new RequestExploredPayload());

    @Override
    public Type<RequestExploredPayload> type() {
        return TYPE;
    }
}
