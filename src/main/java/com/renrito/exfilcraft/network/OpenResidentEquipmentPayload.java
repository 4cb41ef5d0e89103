/*
 * Packet that names a resident by a UUID carried as plain text, used to open that resident's
 * equipment UI.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Opens the equipment UI for a resident. */
public record OpenResidentEquipmentPayload(String residentUuid) implements CustomPacketPayload {

    /**
     * Payload id exfilcraft:open_resident_equipment, shared by all instances through type().
     */
    public static final Type<OpenResidentEquipmentPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "open_resident_equipment"));

    /**
     * Sent as a length-prefixed UTF-8 string rather than a binary UUID, so decoding never checks
     * the format and any parsing is left to the receiver.
     */
    public static final StreamCodec<ByteBuf, OpenResidentEquipmentPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, OpenResidentEquipmentPayload::residentUuid,
            OpenResidentEquipmentPayload::new);

    /**
     * Returns the shared TYPE linking this payload to its codec.
     */
    @Override
    public Type<OpenResidentEquipmentPayload> type() {
        return TYPE;
    }
}
