/*
 * Carries one offer against a listing over the network: the listing id, the goods, up to four
 * price terms in line order, a fee and an approval flag, all written and read by one stream codec.
 */
package com.renrito.exfilcraft.auction;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * An offer for one listing: the goods, the price terms in line order, the
 * fee, and whether approval is needed.
 */
public record TradeOffer(UUID listingId, ItemStack goods, List<PriceTerm> terms, int fee, boolean approval) {
    /**
     * The decoder reads fields in exactly the encoder's order, so both sides must change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeOffer> STREAM_CODEC = StreamCodec.of(
            (buf, o) -> {
                // The id travels as text and is parsed back with UUID.fromString, which throws on
                // malformed input.
                ByteBufCodecs.STRING_UTF8.encode(buf, o.listingId().toString());
                // The optional codec lets an empty goods stack round-trip.
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, o.goods());
                // At most four terms per offer.
                PriceTerm.STREAM_CODEC.apply(ByteBufCodecs.list(4)).encode(buf, o.terms());
                ByteBufCodecs.VAR_INT.encode(buf, o.fee());
                ByteBufCodecs.BOOL.encode(buf, o.approval());
            },
            buf -> new TradeOffer(
                    UUID.fromString(ByteBufCodecs.STRING_UTF8.decode(buf)),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    PriceTerm.STREAM_CODEC.apply(ByteBufCodecs.list(4)).decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf)));
}
