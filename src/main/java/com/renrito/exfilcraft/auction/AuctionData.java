package com.renrito.exfilcraft.auction;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persisted auction-house state.
 *
 * <p>Holds the open listings, each with its competing bids and an optional sale awaiting the seller's approval, and
 * per-player {@link Claim}s: items due to a player that sit here until collected.
 */
public final class AuctionData extends SavedData {
    /**
     * The identifier of the saved-data entry. Changing it points the lookup at a different entry,
     * so existing auction state would not load.
     */
    private static final String ID = "exfilcraft_auctions";

    /**
     * One competing bid. {@code id} identifies the bid; {@code escrow} holds the stacks the bidder put up.
     */
    public record Bid(UUID id, UUID bidder, String bidderName, List<ItemStack> escrow, long madeMs) {
        /** Reads either a list of stacks or a single stack; a one-stack list is written as the single stack. */
        public static final Codec<List<ItemStack>> ESCROW_CODEC = Codec.either(
                ItemStack.OPTIONAL_CODEC.listOf(),
                ItemStack.OPTIONAL_CODEC)
                .xmap(
                e -> e.map(Function.identity(), List::of),
                l -> l.size() == 1 ? Either.right(l.getFirst()) : Either.left(l));

        /**
         * The name and time fields default when absent, so a bid saved without them still loads,
         * with an empty name and time 0.
         */
        public static final Codec<Bid> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("id").forGetter(Bid::id),
                UUIDUtil.STRING_CODEC.fieldOf("bidder").forGetter(Bid::bidder),
                Codec.STRING.optionalFieldOf("bidderName", "").forGetter(Bid::bidderName),
                ESCROW_CODEC.fieldOf("escrow").forGetter(Bid::escrow),
                Codec.LONG.optionalFieldOf("madeMs", 0L).forGetter(Bid::madeMs))
                .apply(i, Bid::new));

        /** Total item count across the escrowed stacks. */
        public int totalCount() {
            int n = 0;
            for (ItemStack s : escrow) {
                n += s.getCount();
            }
            return n;
        }

        /** A displayable sample of what was offered. */
        public ItemStack sample() {
            // An empty escrow shows as the empty stack rather than failing on getFirst.
            return escrow.isEmpty() ? ItemStack.EMPTY : escrow.getFirst();
        }
    }

    /**
     * A buyer's payment held aside awaiting the seller's approval. {@code paid} is every stack the buyer spent.
     */
    public record PendingSale(UUID buyer, String buyerName, List<ItemStack> paid, int feePaid, long madeMs) {
        /**
         * The paid list becomes an unmodifiable copy, so the caller's list can change afterwards
         * without touching the sale. List.copyOf rejects null elements.
         */
        public PendingSale {
            paid = List.copyOf(paid);
        }

        public static final Codec<PendingSale> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("buyer").forGetter(PendingSale::buyer),
                Codec.STRING.optionalFieldOf("buyerName", "").forGetter(PendingSale::buyerName),
                ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("paid", List.of()).forGetter(PendingSale::paid),
                Codec.INT.optionalFieldOf("feePaid", 0).forGetter(PendingSale::feePaid),
                Codec.LONG.optionalFieldOf("madeMs", 0L).forGetter(PendingSale::madeMs))
                .apply(i, PendingSale::new));
    }

    /**
     * One item for sale. {@code price} is the buy-now price; empty when the listing only takes offers.
     *
     * <p>{@code pending} is a buyer's payment awaiting the seller's approval.
     */
    public record Listing(UUID id, UUID seller, String sellerName, ItemStack stack,
                          List<PriceTerm> price, boolean offersEnabled, boolean sellerApproval,
                          long postedMs, long expiresMs, List<Bid> bids, Optional<PendingSale> pending) {
        /**
         * Only "prices" carries the price from now on. The old "price" field is read for
         * migration, and its getter always gives the empty stack. A save holding both keeps
         * "prices" unless that list is empty.
         */
        public static final Codec<Listing> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("id").forGetter(Listing::id),
                UUIDUtil.STRING_CODEC.fieldOf("seller").forGetter(Listing::seller),
                Codec.STRING.optionalFieldOf("sellerName", "").forGetter(Listing::sellerName),
                ItemStack.OPTIONAL_CODEC.fieldOf("stack").forGetter(Listing::stack),
                /*
                 * The price, as a list of terms. Saves that carry a single "price" stack
                 * instead migrate in as a one-term list (an empty stack means no
                 * price).
                 */
                PriceTerm.CODEC.listOf().optionalFieldOf("prices", List.of()).forGetter(Listing::price),
                ItemStack.OPTIONAL_CODEC.optionalFieldOf("price", ItemStack.EMPTY).forGetter(l -> ItemStack.EMPTY),
                Codec.BOOL.optionalFieldOf("offersEnabled", false).forGetter(Listing::offersEnabled),
                Codec.BOOL.optionalFieldOf("sellerApproval", false).forGetter(Listing::sellerApproval),
                Codec.LONG.optionalFieldOf("postedMs", 0L).forGetter(Listing::postedMs),
                Codec.LONG.optionalFieldOf("expiresMs", 0L).forGetter(Listing::expiresMs),
                Bid.CODEC.listOf().optionalFieldOf("bids", List.of()).forGetter(Listing::bids),
                PendingSale.CODEC.optionalFieldOf("pending").forGetter(Listing::pending))
                .apply(i, (id, seller, sellerName, stack, prices, legacyPrice,
                        offersEnabled, sellerApproval, posted, expires, bids, pending) ->
                        new Listing(id, seller, sellerName, stack,
                                prices.isEmpty() && !legacyPrice.isEmpty()
                                        ? List.of(PriceTerm.of(legacyPrice)) : prices,
                                offersEnabled, sellerApproval, posted, expires, bids, pending)));

        /**
         * Bids get a fresh mutable copy and the price an unmodifiable one. Every rebuilt listing,
         * including one from withPending, therefore owns its bid list, and no other listing shares
         * it.
         */
        public Listing {
            bids = new ArrayList<>(bids);
            price = List.copyOf(price);
        }

        /** True when the listing has a buy-now price; false when it only takes offers. */
        public boolean hasBuyNow() {
            return !price.isEmpty();
        }

        /** True while a buyer's payment is held awaiting the seller's approval. */
        public boolean isPending() {
            return pending.isPresent();
        }

        /** This listing with a sale held, or cleared when {@code sale} is null. */
        public Listing withPending(PendingSale sale) {
            // This passes through the constructor, so the new listing has its own copy of the
            // bids. Bids added to the old value later do not appear here.
            return new Listing(id, seller, sellerName, stack, price, offersEnabled,
                    sellerApproval, postedMs, expiresMs, bids, Optional.ofNullable(sale));
        }
    }

    /**
     * Items due to a player from the auction house. {@code reason} is the line shown with the claim.
     */
    public record Claim(UUID id, ItemStack stack, String reason, long madeMs) {
        public static final Codec<Claim> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("id").forGetter(Claim::id),
                ItemStack.OPTIONAL_CODEC.fieldOf("stack").forGetter(Claim::stack),
                Codec.STRING.optionalFieldOf("reason", "").forGetter(Claim::reason),
                Codec.LONG.optionalFieldOf("madeMs", 0L).forGetter(Claim::madeMs))
                .apply(i, Claim::new));
    }

    /**
     * The claims are keyed by the player UUID as a string, because the map codec takes string
     * keys.
     */
    private static final Codec<AuctionData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Listing.CODEC.listOf().optionalFieldOf("listings", List.of()).forGetter(d -> d.listings),
            Codec.unboundedMap(Codec.STRING, Claim.CODEC.listOf())
                    .optionalFieldOf("claims", Map.of()).forGetter(d -> d.claims))
            .apply(i, AuctionData::new));

    /**
     * AuctionData::new is the no-argument constructor. computeIfAbsent uses it when nothing is
     * saved yet.
     */
    private static final SavedDataType<AuctionData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID), AuctionData::new, CODEC,
            DataFixTypes.LEVEL);

    private final List<Listing> listings = new ArrayList<>();
    /**
     * Keys are always UUID.toString(), and every lookup below must build the key the same way.
     */
    private final Map<String, List<Claim>> claims = new HashMap<>();

    public AuctionData() {
    }

    /**
     * Each claim list is copied into an ArrayList, so addClaim and takeClaim can change lists that
     * came from decoding.
     */
    private AuctionData(List<Listing> listings, Map<String, List<Claim>> claims) {
        this.listings.addAll(listings);
        claims.forEach((k, v) -> this.claims.put(k, new ArrayList<>(v)));
    }

    /**
     * The auction data stored with the overworld, created on first use.
     */
    public static AuctionData get(MinecraftServer server) {
        // The data always lives with the overworld, so every dimension shares one auction ledger.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * This is the live list. Changing it directly does not mark the save dirty; use add, remove or
     * replace.
     */
    public List<Listing> listings() {
        return listings;
    }

    /**
     * Returns null when no listing has this id.
     */
    public Listing listing(UUID id) {
        for (Listing l : listings) {
            if (l.id().equals(id)) {
                return l;
            }
        }
        return null;
    }

    /**
     * Returns the first listing holding a bid with this id, or null.
     */
    public Listing listingOfBid(UUID bidId) {
        for (Listing l : listings) {
            for (Bid b : l.bids()) {
                if (b.id().equals(bidId)) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no listing holds this bid.
     */
    public Bid bid(UUID bidId) {
        for (Listing l : listings) {
            for (Bid b : l.bids()) {
                if (b.id().equals(bidId)) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Number of listings this seller has out, expired ones included.
     */
    public int activeListings(UUID seller) {
        int n = 0;
        for (Listing l : listings) {
            if (l.seller().equals(seller)) {
                n++;
            }
        }
        return n;
    }

    public void add(Listing listing) {
        listings.add(listing);
        setDirty();
    }

    public void remove(Listing listing) {
        // Matches by record equality over every field. If no equal listing is present nothing is
        // removed, but the save is still marked dirty.
        listings.remove(listing);
        setDirty();
    }

    public void replace(Listing old, Listing updated) {
        // indexOf uses record equality, so old must be the exact current value. A stale copy, for
        // example one taken before another replace, finds nothing. The update is then dropped and
        // the save is not marked dirty.
        int at = listings.indexOf(old);
        if (at < 0) {
            return;
        }
        listings.set(at, updated);
        setDirty();
    }

    /**
     * Claims waiting for a player, oldest first. The returned list is the stored one: mutating it does not dirty the save, use takeClaim
     * or addClaim.
     */
    public List<Claim> claimsFor(UUID player) {
        // With no claims this returns an empty, unmodifiable List.of().
        return claims.getOrDefault(player.toString(), List.of());
    }

    public void addClaim(UUID player, ItemStack stack, String reason) {
        // Empty stacks are never recorded, so a claim always holds an item.
        if (stack.isEmpty()) {
            return;
        }
        // The stack is copied, so later changes to the caller's stack do not alter the claim. Each
        // claim gets a fresh random id.
        claims.computeIfAbsent(player.toString(), k -> new ArrayList<>())
                .add(new Claim(UUID.randomUUID(), stack.copy(), reason, System.currentTimeMillis()));
        setDirty();
    }

    /**
     * Pulls a claim out of the ledger, or null when it is already gone, so a claim can only be taken once.
     */
    public Claim takeClaim(UUID player, UUID claimId) {
        List<Claim> list = claims.get(player.toString());
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id().equals(claimId)) {
                Claim c = list.remove(i);
                // Dropping the emptied list keeps players with no claims out of the map and out of
                // the save.
                if (list.isEmpty()) {
                    claims.remove(player.toString());
                }
                setDirty();
                return c;
            }
        }
        return null;
    }

}
