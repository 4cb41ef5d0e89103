/*
 * Defines a field-less request for plot shop data, whose only content on the wire is its payload
 * id.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Ask for the plot shop data. Carries no fields. */
public record RequestPlotShopDataPayload() implements CustomPacketPayload {
    public static final Type<RequestPlotShopDataPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "request_plot_shop_data"));
    /**
     * No bytes are written, and decoding returns this single shared instance.
     */
    public static final StreamCodec<ByteBuf, RequestPlotShopDataPayload> STREAM_CODEC = StreamCodec.unit(new RequestPlotShopDataPayload());

    @Override
    public Type<RequestPlotShopDataPayload> type() {
        return TYPE;
    }
}
