/*
 * Server-to-client snapshot of one auction page: header numbers (page, fees, listing limits, the
 * player's emeralds), a membership flag, a notice string and a list of rows. Rows and their price
 * terms carry item stacks, whose codec needs RegistryFriendlyByteBuf, so every codec here is typed
 * on that buffer rather than a plain ByteBuf. STREAM_CODEC writes the header, then delegates each
 * row to Row.STREAM_CODEC, which delegates its terms to PriceView.STREAM_CODEC; each decoder reads
 * fields in the order they were written.
 */
package com.renrito.exfilcraft.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * S→C: the auction state for one tab ({@link #tab}) and page. Each entry of
 * {@link #rows} says by its {@link Row#kind()} what it is.
 */
public record AuctionDataPayload(
        int tab,
        int page,
        int pageCount,
        int emeralds,
        int postFee,
        int buyFee,
        int listingHours,
        int maxListings,
        int activeListings,
        boolean member,
        String notice,
        List<Row> rows
) implements CustomPacketPayload {

    /**
     * Values for tab; the codec writes tab as any VarInt, so nothing here limits it to these four.
     */
    public static final int TAB_BROWSE = 0;
    public static final int TAB_MINE = 1;
    public static final int TAB_OFFERS = 2;
    public static final int TAB_CLAIMS = 3;

    /**
     * Values for Row.kind; as with the tabs, the codec does not check a value against these
     * constants.
     */
    public static final int KIND_LISTING = 0;
    public static final int KIND_MINE = 1;
    public static final int KIND_OFFER_IN = 2;
    public static final int KIND_OFFER_OUT = 3;
    public static final int KIND_CLAIM = 4;
    public static final int KIND_SALE_IN = 5;
    public static final int KIND_SALE_OUT = 6;

    /** One price term of a row: the item template and a display note. */
    public record PriceView(ItemStack template, String note) {
        /**
         * OPTIONAL_STREAM_CODEC accepts ItemStack.EMPTY, so a term without a template item still
         * round-trips; the note follows as UTF-8.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PriceView> STREAM_CODEC =
                StreamCodec.of(
                        (buf, v) -> {
                            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, v.template());
                            ByteBufCodecs.STRING_UTF8.encode(buf, v.note());
                        },
                        buf -> new PriceView(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                                ByteBufCodecs.STRING_UTF8.decode(buf))
                );
    }

    public record Row(
            int kind,
            String id,            // row key
            String title,
            String subtitle,
            ItemStack stack,      // the offered item
            List<PriceView> price,// the requested payment terms (up to 4)
            boolean offersEnabled,
            boolean canAct,
            String reason,
            long remainingMs,     // time remaining in milliseconds
            int offerCount,
            boolean canOffer,
            String offerReason
    ) {
        /**
         * Thirteen fields written in declaration order; the decoder's constructor arguments are
         * evaluated left to right, which keeps reads in line with writes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Row> STREAM_CODEC =
                StreamCodec.of(
                        (buf, r) -> {
                            ByteBufCodecs.VAR_INT.encode(buf, r.kind());
                            ByteBufCodecs.STRING_UTF8.encode(buf, r.id());
                            ByteBufCodecs.STRING_UTF8.encode(buf, r.title());
                            ByteBufCodecs.STRING_UTF8.encode(buf, r.subtitle());
                            // The optional codec again, so an empty offered stack is allowed.
                            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, r.stack());
                            // list(4) caps the terms, so more than four fails to encode and a wire
                            // count above four fails to decode; the decoder applies the same cap.
                            PriceView.STREAM_CODEC.apply(net.minecraft.network.codec.ByteBufCodecs.list(4))
                                    .encode(buf, r.price());
                            ByteBufCodecs.BOOL.encode(buf, r.offersEnabled());
                            ByteBufCodecs.BOOL.encode(buf, r.canAct());
                            ByteBufCodecs.STRING_UTF8.encode(buf, r.reason());
                            // VAR_LONG keeps small remaining times short on the wire.
                            ByteBufCodecs.VAR_LONG.encode(buf, r.remainingMs());
                            ByteBufCodecs.VAR_INT.encode(buf, r.offerCount());
                            ByteBufCodecs.BOOL.encode(buf, r.canOffer());
                            ByteBufCodecs.STRING_UTF8.encode(buf, r.offerReason());
                        },
                        buf -> new Row(
                                ByteBufCodecs.VAR_INT.decode(buf),
                                ByteBufCodecs.STRING_UTF8.decode(buf),
                                ByteBufCodecs.STRING_UTF8.decode(buf),
                                ByteBufCodecs.STRING_UTF8.decode(buf),
                                ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                                PriceView.STREAM_CODEC.apply(net.minecraft.network.codec.ByteBufCodecs.list(4))
                                        .decode(buf),
                                ByteBufCodecs.BOOL.decode(buf),
                                ByteBufCodecs.BOOL.decode(buf),
                                ByteBufCodecs.STRING_UTF8.decode(buf),
                                ByteBufCodecs.VAR_LONG.decode(buf),
                                ByteBufCodecs.VAR_INT.decode(buf),
                                ByteBufCodecs.BOOL.decode(buf),
                                ByteBufCodecs.STRING_UTF8.decode(buf))
                );

        /** The first term's item, or EMPTY when there is no price. */
        public ItemStack firstPrice() {
            // Only the first term is read, so a row with two or more terms still yields just the
            // first template.
            return price.isEmpty() ? ItemStack.EMPTY : price.get(0).template();
        }
    }

    /**
     * The identifier keys this payload at registration and dispatch, so it must differ from every
     * other exfilcraft payload id.
     */
    public static final Type<AuctionDataPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "auction_data"));

    /**
     * Nine VarInt header numbers, then the member flag, the notice and the rows; the rows list
     * uses list() with no small cap, so no row limit is set here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AuctionDataPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        ByteBufCodecs.VAR_INT.encode(buf, p.tab());
                        ByteBufCodecs.VAR_INT.encode(buf, p.page());
                        ByteBufCodecs.VAR_INT.encode(buf, p.pageCount());
                        ByteBufCodecs.VAR_INT.encode(buf, p.emeralds());
                        ByteBufCodecs.VAR_INT.encode(buf, p.postFee());
                        ByteBufCodecs.VAR_INT.encode(buf, p.buyFee());
                        ByteBufCodecs.VAR_INT.encode(buf, p.listingHours());
                        ByteBufCodecs.VAR_INT.encode(buf, p.maxListings());
                        ByteBufCodecs.VAR_INT.encode(buf, p.activeListings());
                        ByteBufCodecs.BOOL.encode(buf, p.member());
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.notice());
                        // Rows come last, so a new header field belongs before this line on the
                        // write side and before the row decode on the read side.
                        Row.STREAM_CODEC.apply(net.minecraft.network.codec.ByteBufCodecs.list()).encode(buf, p.rows());
                    },
                    buf -> new AuctionDataPayload(
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.BOOL.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            Row.STREAM_CODEC.apply(net.minecraft.network.codec.ByteBufCodecs.list()).decode(buf))
            );

    @Override
    public Type<AuctionDataPayload> type() {
        return TYPE;
    }
}
