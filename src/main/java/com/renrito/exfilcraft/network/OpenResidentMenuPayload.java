/*
 * Packet that carries only an entity id, used to open the resident menu for that entity.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Opens the resident menu. */
public record OpenResidentMenuPayload(int entityId) implements CustomPacketPayload {

    /**
     * Payload id exfilcraft:open_resident_menu; type() returns this single instance.
     */
    public static final Type<OpenResidentMenuPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "open_resident_menu"));

    /**
     * One VarInt field. Small non-negative ids take one byte, and larger or negative ones take up
     * to five.
     */
    public static final StreamCodec<ByteBuf, OpenResidentMenuPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OpenResidentMenuPayload::entityId,
            OpenResidentMenuPayload::new);

    /**
     * Returns the shared TYPE used to match this payload to its codec.
     */
    @Override
    public Type<OpenResidentMenuPayload> type() {
        return TYPE;
    }
}
