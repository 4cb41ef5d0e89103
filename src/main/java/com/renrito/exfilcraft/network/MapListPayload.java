/*
 * Sends a list of map entries plus a multiple-contracts flag and a mob-cap note in one message.
 * Each entry's thirteen fields are serialized by a hand-written codec. The outer codec wraps that
 * codec in a list codec, which writes the element count before the entries, and then appends the
 * flag and the note. Decoding reads everything back in the same order, so the encoder, the decoder
 * and the record components must stay aligned.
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
 * Map list.
 *
 * @param entries           map entries
 * @param multipleContracts multiple-contracts flag
 * @param mobCapNote        mob-cap note
 */
public record MapListPayload(List<Entry> entries, boolean multipleContracts, String mobCapNote) implements CustomPacketPayload {

    /**
     * One map entry.
     *
     * @param id              map id
     * @param displayName     display name
     * @param phase           phase
     * @param players         player count
     * @param remainingTicks  remaining ticks
     * @param keyItemId       key item id
     * @param playerHasKey    whether the player has the key
     * @param cooldownSeconds cooldown in seconds
     * @param description     description
     * @param stage           stage
     * @param note            note
     * @param keyCost         key cost
     * @param lockNote        lock note
     */
    public record Entry(String id, String displayName, int phase, int players, int remainingTicks,
                        String keyItemId, boolean playerHasKey, int cooldownSeconds,
                        String description, String stage, String note, int keyCost, String lockNote) {

        /**
         * Built with StreamCodec.of as a paired encoder and decoder. The decoder relies on Java
         * evaluating constructor arguments left to right, so each decode call fills the next
         * component in order.
         */
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.of(
                (buf, e) -> {
                    // Each write below must sit at the same position as its matching read in the
                    // decoder. Moving or adding a field on only one side shifts every later value.
                    ByteBufCodecs.STRING_UTF8.encode(buf, e.id);
                    ByteBufCodecs.STRING_UTF8.encode(buf, e.displayName);
                    ByteBufCodecs.VAR_INT.encode(buf, e.phase);
                    ByteBufCodecs.VAR_INT.encode(buf, e.players);
                    // Remaining ticks use a variable-length int, so a value of 6000 takes two
                    // bytes.
                    ByteBufCodecs.VAR_INT.encode(buf, e.remainingTicks);
                    ByteBufCodecs.STRING_UTF8.encode(buf, e.keyItemId);
                    ByteBufCodecs.BOOL.encode(buf, e.playerHasKey);
                    ByteBufCodecs.VAR_INT.encode(buf, e.cooldownSeconds);
                    ByteBufCodecs.STRING_UTF8.encode(buf, e.description);
                    ByteBufCodecs.STRING_UTF8.encode(buf, e.stage);
                    ByteBufCodecs.STRING_UTF8.encode(buf, e.note);
                    ByteBufCodecs.VAR_INT.encode(buf, e.keyCost);
                    // This is the last field written, matching the decoder's final STRING_UTF8
                    // read.
                    ByteBufCodecs.STRING_UTF8.encode(buf, e.lockNote);
                },
                buf -> new Entry(
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf)
                )
        );
    }

    public static final Type<MapListPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "map_list"));

    /**
     * Entry's codec is typed on plain ByteBuf and fits here because a RegistryFriendlyByteBuf is a
     * ByteBuf. The list count goes out as a variable-length int before the entries.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MapListPayload> STREAM_CODEC = StreamCodec.composite(
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), MapListPayload::entries,
            ByteBufCodecs.BOOL, MapListPayload::multipleContracts,
            ByteBufCodecs.STRING_UTF8, MapListPayload::mobCapNote,
            MapListPayload::new
    );

    @Override public Type<MapListPayload> type() { return TYPE; }
}
