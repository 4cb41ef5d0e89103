/*
 * Packet that carries a plot shop action as a numeric code plus a free-form string argument,
 * encoded in that order.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Performs a plot shop action. */
public record PlotPurchasePayload(int action, String arg) implements CustomPacketPayload {

    /**
     * Payload id exfilcraft:plot_purchase, returned by type() for every instance.
     */
    public static final Type<PlotPurchasePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "plot_purchase"));

    /**
     * The action goes out as a VarInt and the arg as a length-prefixed UTF-8 string. Neither is
     * range-checked on decode, so whoever handles the payload must check both.
     */
    public static final StreamCodec<ByteBuf, PlotPurchasePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PlotPurchasePayload::action,
            ByteBufCodecs.STRING_UTF8, PlotPurchasePayload::arg,
            PlotPurchasePayload::new);

    /**
     * Returns the shared TYPE that ties this payload to its codec.
     */
    @Override
    public Type<PlotPurchasePayload> type() {
        return TYPE;
    }
}
