/*
 * Defines the network message that carries a single entity id, registered under the exfilcraft
 * toggle_resident_squad id.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server: toggle resident squad status for the given entity id.
 */
public record ToggleResidentSquadPayload(int entityId) implements CustomPacketPayload {

    public static final Type<ToggleResidentSquadPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("exfilcraft", "toggle_resident_squad")
    );

    /**
     * The entity id is the only field and is written as a VarInt, so small ids take a single byte;
     * only the number travels, not any entity data.
     */
    public static final StreamCodec<ByteBuf, ToggleResidentSquadPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, ToggleResidentSquadPayload::entityId,
        ToggleResidentSquadPayload::new
    );

    @Override
    public Type<ToggleResidentSquadPayload> type() {
        return TYPE;
    }
}
