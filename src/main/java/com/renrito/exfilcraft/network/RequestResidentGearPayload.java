/*
 * Asks for one resident's gear, naming the resident by a UUID written as a plain string rather
 * than as a UUID type.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Ask for a resident's gear, by the resident's UUID string. */
public record RequestResidentGearPayload(String residentUuid) implements CustomPacketPayload {
    public static final Type<RequestResidentGearPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "request_resident_gear"));

    /**
     * The single field is written as length-prefixed UTF-8 text and is sent exactly as given.
     */
    public static final StreamCodec<ByteBuf, RequestResidentGearPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, RequestResidentGearPayload::residentUuid,
            RequestResidentGearPayload::new);

    @Override
    public Type<RequestResidentGearPayload> type() {
        return TYPE;
    }
}
