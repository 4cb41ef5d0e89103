/*
 * Sends a short text notice about a resident along with a flag that marks it as an error; a false
 * flag means success.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * A resident notice message; {@code error} marks it as an error rather than a success.
 */
public record ResidentNoticePayload(String message, boolean error) implements CustomPacketPayload {
    public static final Type<ResidentNoticePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "resident_notice"));

    /**
     * The message goes first as length-prefixed UTF-8, then the error flag as a single boolean
     * byte.
     */
    public static final StreamCodec<ByteBuf, ResidentNoticePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ResidentNoticePayload::message,
            ByteBufCodecs.BOOL, ResidentNoticePayload::error,
            ResidentNoticePayload::new);

    @Override
    public Type<ResidentNoticePayload> type() {
        return TYPE;
    }
}
