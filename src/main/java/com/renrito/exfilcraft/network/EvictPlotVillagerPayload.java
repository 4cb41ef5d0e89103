/*
 * Sends a single entity id as a network message under the exfilcraft evict_plot_villager type,
 * encoded as a variable-length int.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Evicts a plot villager.
 *
 * @param entityId the target villager's entity id
 */
public record EvictPlotVillagerPayload(int entityId) implements CustomPacketPayload {

    public static final Type<EvictPlotVillagerPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "evict_plot_villager"));

    /**
     * VAR_INT uses one to five bytes: an id of 300 takes two bytes, while any negative id takes
     * the full five.
     */
    public static final StreamCodec<ByteBuf, EvictPlotVillagerPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EvictPlotVillagerPayload::entityId,
            EvictPlotVillagerPayload::new
    );

    /**
     * Lets the networking layer match this payload to TYPE and its codec.
     */
    @Override public Type<EvictPlotVillagerPayload> type() { return TYPE; }
}
