package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Places or clears the player's marker at a world position. {@code set}
 * false clears. {@code track} optionally names a tracker to follow;
 * empty = plain position.
 */
public record PlaceMarkerPayload(boolean set, int x, int y, int z, String track) implements CustomPacketPayload {

    /** Convenience: no tracker. */
    public PlaceMarkerPayload(boolean set, int x, int y, int z) {
        this(set, x, y, z, "");
    }

    /**
     * Channel id shared by both sides.
     */
    public static final Type<PlaceMarkerPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "place_marker"));

    /**
     * Coordinates use fixed four-byte INT, because negative values are common and VAR_INT would
     * spend five bytes on them. track is capped at 32 characters, so a longer tracker name fails
     * to encode.
     */
    public static final StreamCodec<ByteBuf, PlaceMarkerPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PlaceMarkerPayload::set,
            ByteBufCodecs.INT, PlaceMarkerPayload::x,
            ByteBufCodecs.INT, PlaceMarkerPayload::y,
            ByteBufCodecs.INT, PlaceMarkerPayload::z,
            ByteBufCodecs.stringUtf8(32), PlaceMarkerPayload::track,
            (set, x, y, z, track) -> new PlaceMarkerPayload(set, x, y, z, track));

    @Override
    public Type<PlaceMarkerPayload> type() {
        return TYPE;
    }
}
