package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server→Client: the launch countdown. {@code seconds == HOLDING} means the
 * player is holding; otherwise it is the number of seconds left.
 */
public record RaidCountdownPayload(int seconds) implements CustomPacketPayload {

    /** {@code seconds} sentinel: holding, no countdown running. */
    public static final int HOLDING = -1;

    public static final CustomPacketPayload.Type<RaidCountdownPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "raid_countdown"));

    /**
     * HOLDING (-1) encodes as five VAR_INT bytes, while counts from 0 to 127 take one. Receivers
     * must test for HOLDING before treating the value as seconds.
     */
    public static final StreamCodec<ByteBuf, RaidCountdownPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            RaidCountdownPayload::seconds,
            RaidCountdownPayload::new
    );

    @Override
    public CustomPacketPayload.Type<RaidCountdownPayload> type() { return TYPE; }
}
