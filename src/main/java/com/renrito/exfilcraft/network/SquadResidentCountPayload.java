/*
 * Defines the network message carrying two integers, count and own, registered under the
 * exfilcraft squad_resident_count id.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S->C: resident squad counts.
 */
public record SquadResidentCountPayload(int count, int own) implements CustomPacketPayload {

    public static final Type<SquadResidentCountPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("exfilcraft", "squad_resident_count")
    );

    /**
     * count is written before own and decoded into the constructor in that same order, so swapping
     * these pairs would swap the values on arrival; VarInt keeps small numbers to one byte.
     */
    public static final StreamCodec<ByteBuf, SquadResidentCountPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, SquadResidentCountPayload::count,
        ByteBufCodecs.VAR_INT, SquadResidentCountPayload::own,
        SquadResidentCountPayload::new
    );

    @Override
    public Type<SquadResidentCountPayload> type() {
        return TYPE;
    }
}
