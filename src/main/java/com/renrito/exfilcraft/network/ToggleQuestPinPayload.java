/*
 * Defines the network message that carries a single quest id string, registered under the
 * exfilcraft toggle_quest_pin id.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C→S: pin or unpin a quest.
 */
public record ToggleQuestPinPayload(String questId) implements CustomPacketPayload {

    public static final Type<ToggleQuestPinPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("exfilcraft", "toggle_quest_pin")
    );

    /**
     * Built from an explicit encoder and decoder rather than composite, but the wire form is still
     * just one length-prefixed UTF-8 string holding the quest id.
     */
    public static final StreamCodec<ByteBuf, ToggleQuestPinPayload> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> ByteBufCodecs.STRING_UTF8.encode(buf, p.questId()),
        buf -> new ToggleQuestPinPayload(ByteBufCodecs.STRING_UTF8.decode(buf))
    );

    @Override
    public Type<ToggleQuestPinPayload> type() {
        return TYPE;
    }
}
