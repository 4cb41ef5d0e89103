/*
 * Sends the player's quest log from server to client as one list of entries, and each entry
 * carries its own list of progress lines. The Entry and Line codecs are written by hand: each
 * writes its fields one at a time, and each decoder rebuilds the record by reading the fields back
 * in the same order. The payload codec wraps Entry's codec in a list, and Entry's codec wraps
 * Line's codec the same way. TYPE ties the payload to its channel identifier.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S->C: the player's active quests. Each entry carries an id, a title,
 * progress lines, pinned/expiring flags, a description, a turn-in name and
 * the seconds remaining.
 */
public record QuestLogPayload(List<Entry> quests) implements CustomPacketPayload {

    public record Line(String label, int current, int target) {
        /**
         * The decoder relies on Java evaluating constructor arguments left to right, so label,
         * current and target are read back in the order the encoder wrote them.
         */
        public static final StreamCodec<ByteBuf, Line> STREAM_CODEC = StreamCodec.of(
                (b, l) -> {
                    ByteBufCodecs.STRING_UTF8.encode(b, l.label());
                    ByteBufCodecs.VAR_INT.encode(b, l.current());
                    ByteBufCodecs.VAR_INT.encode(b, l.target());
                },
                b -> new Line(ByteBufCodecs.STRING_UTF8.decode(b),
                        ByteBufCodecs.VAR_INT.decode(b), ByteBufCodecs.VAR_INT.decode(b))
        );
    }

    public record Entry(String questId, String title, List<Line> lines, boolean pinned,
                        String description, String turnInName, int secondsRemaining,
                        boolean expiring) {
        /**
         * On the wire this is a VarInt element count followed by each Line in turn; it is built
         * once and shared by both directions.
         */
        private static final StreamCodec<ByteBuf, List<Line>> LINE_LIST =
                Line.STREAM_CODEC.apply(ByteBufCodecs.list());
        /**
         * Two pairs of neighbouring fields are both strings (questId/title and
         * description/turnInName), so reordering one side alone would not fail to decode but would
         * silently swap their values.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.of(
                (b, e) -> {
                    ByteBufCodecs.STRING_UTF8.encode(b, e.questId());
                    ByteBufCodecs.STRING_UTF8.encode(b, e.title());
                    LINE_LIST.encode(b, e.lines());
                    ByteBufCodecs.BOOL.encode(b, e.pinned());
                    ByteBufCodecs.STRING_UTF8.encode(b, e.description());
                    ByteBufCodecs.STRING_UTF8.encode(b, e.turnInName());
                    ByteBufCodecs.VAR_INT.encode(b, e.secondsRemaining());
                    ByteBufCodecs.BOOL.encode(b, e.expiring());
                },
                b -> new Entry(
                        ByteBufCodecs.STRING_UTF8.decode(b),
                        ByteBufCodecs.STRING_UTF8.decode(b),
                        LINE_LIST.decode(b),
                        ByteBufCodecs.BOOL.decode(b),
                        ByteBufCodecs.STRING_UTF8.decode(b),
                        ByteBufCodecs.STRING_UTF8.decode(b),
                        ByteBufCodecs.VAR_INT.decode(b),
                        ByteBufCodecs.BOOL.decode(b))
        );
    }

    public static final Type<QuestLogPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "quest_log"));

    /**
     * On the wire this is a VarInt entry count followed by each entry, so an empty quest list
     * encodes as a single zero byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestLogPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> Entry.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(b, p.quests()),
            b -> new QuestLogPayload(Entry.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(b))
    );

    @Override public Type<QuestLogPayload> type() { return TYPE; }
}
