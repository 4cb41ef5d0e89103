package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Sandstorm state: {@code active} tells whether a sandstorm is on; {@code windYaw} is the
 * horizontal direction the wind is blowing toward.
 */
public record SandstormPayload(boolean active, float windYaw) implements CustomPacketPayload {
    /**
     * Both sides must register this identifier for the state to reach the client.
     */
    public static final Type<SandstormPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "sandstorm"));

    /**
     * windYaw is sent as a raw 4-byte float with no normalisation. Whatever angle range the sender
     * uses arrives unchanged, and is sent even when active is false.
     */
    public static final StreamCodec<ByteBuf, SandstormPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SandstormPayload::active,
            ByteBufCodecs.FLOAT, SandstormPayload::windYaw,
            SandstormPayload::new);

    @Override
    public Type<SandstormPayload> type() {
        return TYPE;
    }
}
