/*
 * Defines a field-less request for map data, identified on the wire by its payload id alone.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Ask for the map data. Carries no fields. */
public record RequestMapDataPayload() implements CustomPacketPayload {
    public static final Type<RequestMapDataPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "request_map_data"));
    /**
     * Nothing is written for this payload; decoding always yields the same instance.
     */
    public static final StreamCodec<ByteBuf, RequestMapDataPayload> STREAM_CODEC = StreamCodec.unit(new RequestMapDataPayload());

    @Override
    public Type<RequestMapDataPayload> type() {
        return TYPE;
    }
}
