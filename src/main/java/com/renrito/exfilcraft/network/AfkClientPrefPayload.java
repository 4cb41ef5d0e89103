/*
 * Client-to-server packet carrying one boolean, the client's auto-AFK choice; the one-field
 * composite codec puts a single BOOL on the wire, and type() returns the shared TYPE that selects
 * this codec.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C→S: the client's "Auto AFK on inactivity" preference.
 */
public record AfkClientPrefPayload(boolean autoAfkEnabled) implements CustomPacketPayload {

    public static final Type<AfkClientPrefPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "afk_client_pref"));

    public static final StreamCodec<ByteBuf, AfkClientPrefPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, AfkClientPrefPayload::autoAfkEnabled, AfkClientPrefPayload::new);

    @Override
    public Type<AfkClientPrefPayload> type() { return TYPE; }
}
