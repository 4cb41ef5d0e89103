package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S→C: the chunk atlas of the raid world. Chunks are packed ChunkPos longs,
 * each with a colour, alongside the world's total chunk count.
 */
public record RaidAtlasPayload(int worldTotalChunks, List<Long> chunks, List<Integer> colors) implements CustomPacketPayload {

    public static final Type<RaidAtlasPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "raid_atlas"));

    /**
     * chunks and colors are paired by index, so colors.get(i) colours chunks.get(i). Senders must
     * keep both lists the same length. Packed ChunkPos longs with high bits set take up to ten
     * bytes as VAR_LONG.
     */
    public static final StreamCodec<ByteBuf, RaidAtlasPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RaidAtlasPayload::worldTotalChunks,
            ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), RaidAtlasPayload::chunks,
            ByteBufCodecs.INT.apply(ByteBufCodecs.list()), RaidAtlasPayload::colors,
            RaidAtlasPayload::new);

    @Override public Type<RaidAtlasPayload> type() { return TYPE; }
}
