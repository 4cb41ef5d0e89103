/*
 * Carries the list of chunks the player has explored from server to client, encoded as a VarInt
 * count followed by each packed chunk long.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S→C: the chunks the player has explored, as packed ChunkPos longs.
 */
public record RaidExploredPayload(List<Long> chunks) implements CustomPacketPayload {

    public static final Type<RaidExploredPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "raid_explored"));

    /**
     * VAR_LONG makes each entry's size depend on its value, so the list's byte size varies with
     * which chunks are sent.
     */
    public static final StreamCodec<ByteBuf, RaidExploredPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), RaidExploredPayload::chunks,
            RaidExploredPayload::new);

    @Override public Type<RaidExploredPayload> type() { return TYPE; }
}
