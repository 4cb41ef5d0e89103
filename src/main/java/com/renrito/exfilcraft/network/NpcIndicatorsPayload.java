/*
 * Sends the client a list of indicator texts, each keyed by an entity id, built by composing a
 * per-entry codec into a list codec.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: indicator text for NPCs, keyed by the entity id. */
public record NpcIndicatorsPayload(List<Entry> entries) implements CustomPacketPayload {

    /**
     * Each entry is written as its entity id (VarInt) followed by its text (length-prefixed
     * UTF-8). The list codec below reuses this entry codec for every element.
     */
    public record Entry(int entityId, String text) {
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Entry::entityId,
                ByteBufCodecs.STRING_UTF8, Entry::text,
                Entry::new);
    }

    public static final Type<NpcIndicatorsPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "npc_indicators"));

    /**
     * list() writes the element count as a VarInt and then each entry in turn. For two entries
     * that is 2, then id, text, id, text. An empty list is just the count 0.
     */
    public static final StreamCodec<ByteBuf, NpcIndicatorsPayload> STREAM_CODEC =
            StreamCodec.composite(
                    Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), NpcIndicatorsPayload::entries,
                    NpcIndicatorsPayload::new);

    @Override
    public Type<NpcIndicatorsPayload> type() {
        return TYPE;
    }
}
