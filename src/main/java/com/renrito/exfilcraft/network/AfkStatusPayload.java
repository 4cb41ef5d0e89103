/*
 * Server-to-client packet listing player UUIDs. The codec lifts UUIDUtil's single-UUID codec to a
 * list, writing a VarInt count and then each UUID; an empty list is valid and decodes back to an
 * empty list.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S→C: the players currently AFK.
 */
public record AfkStatusPayload(List<UUID> afk) implements CustomPacketPayload {

    public static final Type<AfkStatusPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "afk_status"));

    public static final StreamCodec<ByteBuf, AfkStatusPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), AfkStatusPayload::afk,
                    AfkStatusPayload::new);

    @Override
    public Type<AfkStatusPayload> type() { return TYPE; }
}
