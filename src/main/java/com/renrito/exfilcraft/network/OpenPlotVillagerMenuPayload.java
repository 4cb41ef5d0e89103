/*
 * Packet for opening a plot villager's menu: the entity id, whether the villager has a quest, and
 * a request title string, encoded in that order.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Opens the menu for a plot villager. */
public record OpenPlotVillagerMenuPayload(int entityId, boolean hasQuest, String requestTitle) implements CustomPacketPayload {

    /**
     * Payload id exfilcraft:open_plot_villager_menu, returned by type() for every instance.
     */
    public static final Type<OpenPlotVillagerMenuPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "open_plot_villager_menu"));
    /**
     * Fields are read back in the listed order, VarInt then BOOL then a length-prefixed UTF-8
     * string, and passed to the canonical constructor; the order must match the record's
     * components.
     */
    public static final StreamCodec<ByteBuf, OpenPlotVillagerMenuPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OpenPlotVillagerMenuPayload::entityId,
            ByteBufCodecs.BOOL, OpenPlotVillagerMenuPayload::hasQuest,
            ByteBufCodecs.STRING_UTF8, OpenPlotVillagerMenuPayload::requestTitle,
            OpenPlotVillagerMenuPayload::new);

    /**
     * Returns the shared TYPE that ties this payload to its codec.
     */
    @Override
    public Type<OpenPlotVillagerMenuPayload> type() {
        return TYPE;
    }
}
