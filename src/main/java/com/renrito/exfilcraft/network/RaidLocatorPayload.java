/*
 * Sends the locator feed as a compass flag plus a list of points; each point is encoded field by
 * field through its own codec, which the payload wraps in a list.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S→C: locator feed. {@code hasCompass} tells whether the player has a
 * compass; each point carries a position, a colour and a marker flag.
 */
public record RaidLocatorPayload(boolean hasCompass, List<Point> points) implements CustomPacketPayload {

    /**
     * Coordinates are floats, so points can sit between block positions; color is a full four-byte
     * INT, so any packed value, including negative ones, round-trips unchanged.
     */
    public record Point(float x, float y, float z, int color, boolean marker) {
        public static final StreamCodec<ByteBuf, Point> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, Point::x,
                ByteBufCodecs.FLOAT, Point::y,
                ByteBufCodecs.FLOAT, Point::z,
                ByteBufCodecs.INT, Point::color,
                ByteBufCodecs.BOOL, Point::marker,
                Point::new
        );
    }

    public static final Type<RaidLocatorPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "raid_locator"));

    /**
     * Wire order is the flag byte, then a VarInt point count, then the points.
     */
    public static final StreamCodec<ByteBuf, RaidLocatorPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, RaidLocatorPayload::hasCompass,
            Point.STREAM_CODEC.apply(ByteBufCodecs.list()), RaidLocatorPayload::points,
            RaidLocatorPayload::new
    );

    /**
     * Returns a feed with no compass and no points; the list is immutable.
     */
    public static RaidLocatorPayload empty() {
        return new RaidLocatorPayload(false, List.of());
    }

    @Override public Type<RaidLocatorPayload> type() { return TYPE; }
}
