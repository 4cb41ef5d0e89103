/*
 * Packet that names a plot villager by its entity id, so that villager's equipment UI can be
 * opened.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Opens the equipment UI for a plot villager. */
public record OpenPlotVillagerEquipmentPayload(int entityId) implements CustomPacketPayload {

    /**
     * Payload id exfilcraft:open_plot_villager_equipment; one instance is shared through type().
     */
    public static final Type<OpenPlotVillagerEquipmentPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "open_plot_villager_equipment"));

    /**
     * A single VarInt: one byte for ids below 128, up to five for larger ones. No other data is
     * sent, so the receiver must look the entity up itself.
     */
    public static final StreamCodec<ByteBuf, OpenPlotVillagerEquipmentPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OpenPlotVillagerEquipmentPayload::entityId,
                    OpenPlotVillagerEquipmentPayload::new);

    /**
     * Returns the shared TYPE that pairs this payload with its codec.
     */
    @Override
    public Type<OpenPlotVillagerEquipmentPayload> type() {
        return TYPE;
    }
}
