/*
 * Defines a field-less request for the list of maps, recognised only by its payload id.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Ask for the list of maps. Carries no fields. */
public record RequestMapListPayload() implements CustomPacketPayload {
    public static final Type<RequestMapListPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "request_map_list"));
    /**
     * The unit codec sends zero bytes and hands back this shared instance on decode.
     */
    public static final StreamCodec<ByteBuf, RequestMapListPayload> STREAM_CODEC = StreamCodec.unit(new RequestMapListPayload());

    @Override
    public Type<RequestMapListPayload> type() {
        return TYPE;
    }
}
