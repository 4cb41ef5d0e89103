/*
 * Client-to-server packet carrying one quest id string; STREAM_CODEC writes and reads that id as a
 * single UTF-8 string, so the whole wire form is just the string.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C→S: abandon an active quest, identified by its quest id.
 */
public record AbandonQuestPayload(String questId) implements CustomPacketPayload {

    /**
     * The identifier keys this payload at registration and dispatch, so it must differ from every
     * other exfilcraft payload id.
     */
    public static final Type<AbandonQuestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "abandon_quest"));

    public static final StreamCodec<ByteBuf, AbandonQuestPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> ByteBufCodecs.STRING_UTF8.encode(buf, p.questId()),
                    buf -> new AbandonQuestPayload(ByteBufCodecs.STRING_UTF8.decode(buf))
            );

    @Override
    public Type<AbandonQuestPayload> type() { return TYPE; }
}
