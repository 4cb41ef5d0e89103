/*
 * Defines a field-less request for the terrain grid, identified on the wire only by its payload
 * id.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Ask for the terrain grid. Carries no fields. */
public record RequestTerrainPayload() implements CustomPacketPayload {
    public static final Type<RequestTerrainPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "request_terrain"));
    /**
     * The unit codec writes no bytes and decodes to this shared instance.
     */
    public static final StreamCodec<ByteBuf, RequestTerrainPayload> STREAM_CODEC = StreamCodec.unit(new RequestTerrainPayload());

    @Override
    public Type<RequestTerrainPayload> type() {
        return TYPE;
    }
}
