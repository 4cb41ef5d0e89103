/*
 * Carries a query for one page of auction listings: a tab index, a search string, a page number
 * and a category number, all in one composite codec.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Request an auction tab's listing page with a search query + category filter. */
public record RequestAuctionDataPayload(int tab, String search, int page, int category) implements CustomPacketPayload {
    public static final Type<RequestAuctionDataPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "request_auction_data"));

    /**
     * Fields are written and read in declaration order; tab, page and category are varints, so
     * small non-negative values take one byte each.
     */
    public static final StreamCodec<ByteBuf, RequestAuctionDataPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RequestAuctionDataPayload::tab,
            ByteBufCodecs.STRING_UTF8, RequestAuctionDataPayload::search,
            ByteBufCodecs.VAR_INT, RequestAuctionDataPayload::page,
            ByteBufCodecs.VAR_INT, RequestAuctionDataPayload::category,
            RequestAuctionDataPayload::new);

    @Override
    public Type<RequestAuctionDataPayload> type() {
        return TYPE;
    }
}
