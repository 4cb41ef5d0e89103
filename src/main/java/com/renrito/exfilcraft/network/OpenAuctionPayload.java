/*
 * Tells the client to open the auction screen; the payload has no fields, and its codec writes no
 * bytes.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client (S2C): open the auction screen. Carries no data. */
public record OpenAuctionPayload() implements CustomPacketPayload {

    public static final Type<OpenAuctionPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "open_auction"));

    /**
     * A unit codec writes nothing and decodes to this one instance. Its encode side checks that
     * the value equals that instance, which any new OpenAuctionPayload() does because field-less
     * records are all equal.
     */
    public static final StreamCodec<ByteBuf, OpenAuctionPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenAuctionPayload());

    @Override
    public Type<OpenAuctionPayload> type() {
        return TYPE;
    }
}
