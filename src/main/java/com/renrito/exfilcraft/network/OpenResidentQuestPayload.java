/*
 * Packet that carries only an entity id, used to open the resident quest board for that entity.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Opens the resident quest board. */
public record OpenResidentQuestPayload(int entityId) implements CustomPacketPayload {

    /**
     * Payload id exfilcraft:open_resident_quest, shared by every instance through type().
     */
    public static final Type<OpenResidentQuestPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "open_resident_quest"));

    /**
     * One VarInt field, decoded straight into the constructor. The receiver has to resolve the id
     * to an entity itself.
     */
    public static final StreamCodec<ByteBuf, OpenResidentQuestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OpenResidentQuestPayload::entityId,
            OpenResidentQuestPayload::new);

    /**
     * Returns the shared TYPE pairing this payload with its codec.
     */
    @Override
    public Type<OpenResidentQuestPayload> type() {
        return TYPE;
    }
}
