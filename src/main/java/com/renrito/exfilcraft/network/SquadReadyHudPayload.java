package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S->C: the ready-check state for each squad entry. An empty list clears it.
 */
public record SquadReadyHudPayload(List<Entry> entries) implements CustomPacketPayload {

    /**
     * One squad's ready state.
     *
     * @param mapId the map id
     * @param ready how many have confirmed
     * @param total squad size
     * @param color the squad colour
     * @param remainingSeconds whole seconds left on the ready check
     * @param youReady whether the recipient themselves has confirmed
     */
    public record Entry(String mapId, int ready, int total, int color, int remainingSeconds, boolean youReady) {

        /**
         * Wire order follows the component order. The colour is a fixed four-byte INT, because a
         * colour with the top bit set is negative and VAR_INT would spend five bytes on it.
         */
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, Entry::mapId,
            ByteBufCodecs.VAR_INT, Entry::ready,
            ByteBufCodecs.VAR_INT, Entry::total,
            ByteBufCodecs.INT, Entry::color,
            ByteBufCodecs.VAR_INT, Entry::remainingSeconds,
            ByteBufCodecs.BOOL, Entry::youReady,
            Entry::new
        );
    }

    public static final Type<SquadReadyHudPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("exfilcraft", "squad_ready_hud")
    );

    /**
     * Entries are written as a count-prefixed list with no size cap. Zero entries is a valid
     * payload and means "clear".
     */
    public static final StreamCodec<ByteBuf, SquadReadyHudPayload> STREAM_CODEC = StreamCodec.composite(
        Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), SquadReadyHudPayload::entries,
        SquadReadyHudPayload::new
    );

    /** A payload with no entries. */
    public static SquadReadyHudPayload empty() {
        // List.of() is immutable, so receivers must not add to this list.
        return new SquadReadyHudPayload(List.of());
    }

    @Override
    public Type<SquadReadyHudPayload> type() {
        return TYPE;
    }
}
