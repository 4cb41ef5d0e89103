/*
 * Packet that carries a single flag for opening the plot shop, with a one-field codec.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Opens the plot shop, optionally limited to faction plots. */
public record OpenPlotShopPayload(boolean factionOnly) implements CustomPacketPayload {

    /**
     * Payload id exfilcraft:open_plot_shop, shared by every instance through type().
     */
    public static final Type<OpenPlotShopPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "open_plot_shop"));

    /**
     * A single BOOL, so the whole payload body is one byte.
     */
    public static final StreamCodec<ByteBuf, OpenPlotShopPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, OpenPlotShopPayload::factionOnly,
            OpenPlotShopPayload::new);

    /**
     * Returns the shared TYPE, which is how this payload is matched to its codec.
     */
    @Override
    public Type<OpenPlotShopPayload> type() {
        return TYPE;
    }
}
