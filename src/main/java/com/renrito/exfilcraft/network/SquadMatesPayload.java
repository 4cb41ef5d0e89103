/*
 * Defines the network message that carries one squad leader's UUID together with a list of mate
 * UUIDs, registered under the exfilcraft squad_mates id.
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
 * S→C: a squad's leader and the UUIDs of its mates.
 */
public record SquadMatesPayload(UUID leader, List<UUID> mates) implements CustomPacketPayload {

    public static final Type<SquadMatesPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("exfilcraft", "squad_mates"));

    /**
     * The leader is written first, then the mates as a count followed by each UUID; decoding reads
     * them back in the same order.
     */
    public static final StreamCodec<ByteBuf, SquadMatesPayload> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC, SquadMatesPayload::leader,
        UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), SquadMatesPayload::mates,
        SquadMatesPayload::new
    );

    @Override
    public Type<SquadMatesPayload> type() {
        return TYPE;
    }
}
