/*
 * Defines an empty network message under the exfilcraft close_plot_shop type. Its codec writes no
 * bytes, so the message type alone carries the meaning.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Close the plot shop. Carries no data. */
public record ClosePlotShopPayload() implements CustomPacketPayload {

    public static final Type<ClosePlotShopPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "close_plot_shop"));

    /**
     * Decoding reads nothing and returns this one shared instance.
     */
    public static final StreamCodec<ByteBuf, ClosePlotShopPayload> STREAM_CODEC =
            StreamCodec.unit(new ClosePlotShopPayload());

    @Override public Type<ClosePlotShopPayload> type() { return TYPE; }
}
