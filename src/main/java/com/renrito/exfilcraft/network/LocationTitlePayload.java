/*
 * Wraps one location name string in a network message under the exfilcraft location_title type.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Location title.
 *
 * @param name location name
 */
public record LocationTitlePayload(String name) implements CustomPacketPayload {

    public static final Type<LocationTitlePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "location_title"));

    /**
     * STRING_UTF8 writes a variable-length byte count followed by the UTF-8 bytes, so each
     * non-ASCII character takes more than one byte.
     */
    public static final StreamCodec<ByteBuf, LocationTitlePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, LocationTitlePayload::name,
            LocationTitlePayload::new
    );

    @Override public Type<LocationTitlePayload> type() { return TYPE; }
}
