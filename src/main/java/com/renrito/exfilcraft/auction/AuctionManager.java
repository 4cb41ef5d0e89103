package com.renrito.exfilcraft.auction;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.network.AuctionDataPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.util.Emeralds;
import com.renrito.exfilcraft.util.InventoryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The whole market, server-side.
 *
 * <p>{@link #send(ServerPlayer, int, String, int, int)} pushes a page of rows
 * to a player, and {@link #handle(ServerPlayer, AuctionActionPayload)} carries
 * out the actions the client asks for. Every request is checked again here.
 *
 * <p>A buy-now goes through {@link AuctionTradeMenu}, which calls back into
 * {@link #onSalePaid} once the buyer has paid. Everything that changes hands
 * ends up in the receiver's Claims, collected with {@link #ACT_CLAIM}.
 */
public final class AuctionManager {
    // Actions. The client's screen sends these.
    public static final int ACT_POST = 1;
    public static final int ACT_BUY = 2;
    public static final int ACT_OFFER = 3;
    public static final int ACT_WITHDRAW_OFFER = 4;
    public static final int ACT_ACCEPT_OFFER = 5;
    public static final int ACT_REJECT_OFFER = 6;
    public static final int ACT_CANCEL = 7;
    public static final int ACT_CLAIM = 8;
    public static final int ACT_TRADE = 9;
    /** The seller taking a paid purchase. {@code targetId} is the listing's id. */
    public static final int ACT_ACCEPT_SALE = 10;
    /** The seller refusing one, refunding the buyer in full. */
    public static final int ACT_DECLINE_SALE = 11;

    /** Rows per page. */
    private static final int PAGE_SIZE = 50;
    /** How often the board is swept for lapsed listings, in ticks. */
    private static final int SWEEP_INTERVAL_TICKS = 600;

    private AuctionManager() {}

    /**
     * Whether this player belongs to a faction. Only faction members may use
     * the auction house.
     */
    public static boolean isMember(ServerPlayer player) {
        // Membership means the stored faction id resolves to a faction.
        return Faction.byId(ModAttachments.get(player).faction) != null;
    }

    public static boolean enabled() {
        return ExfilCraftConfig.AUCTION_ENABLED.get();
    }

    /**
     * The door every market action passes through: is the house open, and is
     * this player allowed in it. On refusal it tells them why and returns false.
     */
    private static boolean mayTrade(ServerPlayer player) {
        if (!enabled()) {
            refuse(player, "The auction house is closed.");
            return false;
        }
        if (!isMember(player)) {
            refuse(player, "Only faction members can use the auction house. "
                    + "Join a faction first.");
            return false;
        }
        return true;
    }

    /**
     * The last refusal told to each player, besides the action bar message.
     * Consumed by the next {@link #send}, which puts it into the page it sends.
     * Kept in memory only, not in {@code AuctionData}.
     */
    private static final Map<UUID, String> NOTICES = new HashMap<>();

    private static void refuse(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message), true);
        // Only the latest refusal per player is kept, and a newer one replaces it.
        NOTICES.put(player.getUUID(), message);
    }

    // ---- Actions ----

    public static void handle(ServerPlayer player, AuctionActionPayload payload) {
        MinecraftServer server = player.level().getServer();
        // Every action passes the open-and-member check first, whatever the client sent.
        if (server == null || !mayTrade(player)) return;
        AuctionData data = AuctionData.get(server);
        switch (payload.action()) {
            case ACT_POST -> post(server, data, player, payload);
            case ACT_BUY -> openTrade(data, player, uuid(payload.targetId()));
            case ACT_OFFER -> makeOffer(server, data, player, uuid(payload.targetId()), payload);
            case ACT_WITHDRAW_OFFER -> withdrawOffer(data, player, uuid(payload.targetId()));
            case ACT_ACCEPT_OFFER -> acceptOffer(server, data, player, uuid(payload.targetId()));
            case ACT_REJECT_OFFER -> rejectOffer(server, data, player, uuid(payload.targetId()));
            case ACT_CANCEL -> cancelListing(data, player, uuid(payload.targetId()));
            case ACT_CLAIM -> claim(data, player, uuid(payload.targetId()));
            case ACT_TRADE -> confirmTrade(player);
            case ACT_ACCEPT_SALE -> answerSale(server, data, player, uuid(payload.targetId()), true);
            case ACT_DECLINE_SALE -> answerSale(server, data, player, uuid(payload.targetId()), false);
            // Unknown action codes are ignored.
            default -> { }
        }
    }

    // ---- Listing ----

    private static void post(MinecraftServer server, AuctionData data,
                             ServerPlayer player, AuctionActionPayload payload) {
        int cap = ExfilCraftConfig.AUCTION_MAX_LISTINGS.get();
        if (data.activeListings(player.getUUID()) >= cap) {
            refuse(player, "You already have " + cap + " items up for sale. "
                    + "Take one down first.");
            return;
        }
        Inventory inv = player.getInventory();
        int slot = payload.slot();
        // A slot outside the inventory is dropped silently, with no notice.
        if (slot < 0 || slot >= inv.getContainerSize()) return;

        ItemStack source = inv.getItem(slot);
        // The count is at least 1 and at most what the slot holds. For an empty slot it comes out
        // as 0, and the check below refuses it.
        int count = Math.min(Math.max(1, payload.count()), source.getCount());
        if (source.isEmpty()) {
            refuse(player, "There is nothing in that slot to sell.");
            return;
        }
        String barred = AuctionRules.whyNotSellable(source);
        if (barred != null) {
            refuse(player, barred);
            return;
        }

        // The price is what the player asked for, and each term must itself be
        // something the market allows.
        List<PriceTerm> price = resolvePrice(player, payload);
        for (PriceTerm term : price) {
            String barredPrice = AuctionRules.reason(term.template());
            if (barredPrice != null) {
                refuse(player, barredPrice);
                return;
            }
        }
        boolean offersEnabled = payload.offersEnabled();
        // A listing must be reachable somehow, either through a price to pay or through offers to
        // answer.
        if (price.isEmpty() && !offersEnabled) {
            refuse(player, "Set a price, or turn on offers so buyers can make you one.");
            return;
        }
        // A demand the player chose must be one that can be met.
        int kept = 0;
        for (AuctionActionPayload.PriceReq req : payload.prices()) {
            // Each kept term is checked with the extras of the request it came from; dropped
            // (empty) requests are skipped.
            if (kept >= price.size()) break;
            if (resolveTerm(player, req).isEmpty()) continue;
            String impossible = PriceTemplates.problem(price.get(kept++).template(), req.extras());
            if (impossible != null) {
                refuse(player, impossible);
                return;
            }
        }

        int fee = ExfilCraftConfig.AUCTION_POST_FEE.get();
        // When the goods are emeralds, they leave the slot before the fee is taken. The check must
        // therefore cover both. For example, listing 10 emeralds with a fee of 2 needs 12 on hand.
        int emeraldsListed = source.is(Items.EMERALD) ? count : 0;
        if (InventoryUtil.countEmeralds(player) < fee + emeraldsListed) {
            refuse(player, "Listing costs " + Emeralds.count(fee) + ".");
            return;
        }

        // The copy is taken before shrinking the source, which would otherwise empty the stack
        // being listed.
        ItemStack goods = source.copy();
        goods.setCount(count);
        source.shrink(count);
        InventoryUtil.consumeEmeralds(player, fee);

        long now = System.currentTimeMillis();
        // Hours are converted to milliseconds in long arithmetic. For example, 24 hours gives
        // 86,400,000 ms.
        long life = ExfilCraftConfig.AUCTION_LISTING_HOURS.get() * 60L * 60L * 1000L;
        // Seller approval only means something when somebody has to approve: it
        // gates a buy-now, so a listing with no price cannot ask for it.
        boolean sellerApproval = payload.sellerApproval() && !price.isEmpty();
        data.add(new AuctionData.Listing(UUID.randomUUID(), player.getUUID(),
                playerName(player), goods, price, offersEnabled, sellerApproval,
                now, now + life, List.of(), Optional.empty()));
        player.sendSystemMessage(Component.literal(
                "Listed " + describe(goods) + " for " + AuctionPrice.describe(price) + "."),
                true);
        ExfilCraft.LOGGER.info("Auction: {} listed {} x{} for {}", playerName(player),
                goods.getHoverName().getString(), goods.getCount(),
                AuctionPrice.describe(price));
    }

    /**
     * The requested price as concrete terms, dropping any that resolve to
     * nothing, and limited to two.
     */
    private static List<PriceTerm> resolvePrice(ServerPlayer player,
                                                AuctionActionPayload payload) {
        List<PriceTerm> out = new ArrayList<>();
        for (AuctionActionPayload.PriceReq req : payload.prices()) {
            // At most two non-empty terms are kept. Empty ones do not count toward the two.
            if (out.size() >= 2) break;
            PriceTerm term = resolveTerm(player, req);
            if (!term.isEmpty()) out.add(term);
        }
        return out;
    }

    private static PriceTerm resolveTerm(ServerPlayer player, AuctionActionPayload.PriceReq req) {
        // Negative counts are treated as zero, and a zero count yields an empty term that
        // resolvePrice drops.
        int count = Math.max(0, req.count());
        if (count <= 0) return PriceTerm.of(ItemStack.EMPTY);

        // Chosen from the player's own stock: copy it as it stands.
        if (req.slot() >= 0 && req.slot() < player.getInventory().getContainerSize()) {
            ItemStack from = player.getInventory().getItem(req.slot());
            if (from.isEmpty()) return PriceTerm.of(ItemStack.EMPTY);
            ItemStack template = from.copy();
            template.setCount(count);
            return PriceTerm.of(template);
        }

        // Chosen from the catalogue: a fresh stack plus whatever the player set.
        if (req.itemId().isEmpty()) return PriceTerm.of(ItemStack.EMPTY);
        Identifier id = Identifier.tryParse(req.itemId());
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) return PriceTerm.of(ItemStack.EMPTY);
        ItemStack template = PriceTemplates.build(player.registryAccess(),
                new ItemStack(item, count), req.extras());
        // The extras are clamped before being stored: durability to 0–100 percent, prior work to
        // -1 or above, and uses left to 0–16.
        return new PriceTerm(template,
                Math.max(0, Math.min(100, req.extras().minDurabilityPct())),
                Math.max(-1, req.extras().maxPriorWork()),
                Math.clamp(req.extras().minUsesLeft(), 0, 16));
    }

    // ---- Buying ----

    /**
     * Open the trade menu for a buy-now. Nothing moves here; the purchase ends
     * in {@link #onSalePaid} if the buyer pays.
     */
    private static void openTrade(AuctionData data, ServerPlayer player, UUID listingId) {
        AuctionData.Listing listing = listingId == null ? null : data.listing(listingId);
        if (listing == null) {
            refuse(player, "That listing is gone.");
            return;
        }
        if (listing.seller().equals(player.getUUID())) {
            refuse(player, "That is your own listing.");
            return;
        }
        // A listing holds at most one pending purchase. A second buyer is turned away until the
        // seller answers.
        if (listing.isPending()) {
            refuse(player, "Somebody else is already buying that one.");
            return;
        }
        if (!listing.hasBuyNow()) {
            refuse(player, "That listing has no set price. Make an offer instead.");
            return;
        }

        // The buy fee is read now and carried in the offer, so the menu charges what the player
        // was shown.
        TradeOffer offer = new TradeOffer(listing.id(), listing.stack(), listing.price(),
                ExfilCraftConfig.AUCTION_BUY_FEE.get(), listing.sellerApproval());
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new AuctionTradeMenu(id, inv, offer),
                Component.literal("Trade")),
                buf -> TradeOffer.STREAM_CODEC.encode(buf, offer));
    }

    /**
     * "Confirm" clicked in the trade menu. The menu checks the trade and returns
     * a refusal, or null when it went through.
     */
    private static void confirmTrade(ServerPlayer player) {
        // This only acts when the player's open menu is a trade menu. Any other menu ignores the
        // click.
        if (!(player.containerMenu instanceof AuctionTradeMenu menu)) return;
        String refusal = menu.confirm(player);
        if (refusal != null) refuse(player, refusal);
    }

    /**
     * Called by the trade menu once the buyer has paid. Settles the sale at
     * once, or, when the seller must approve, holds the purchase on the listing.
     * Returns whether the sale was completed.
     */
    static boolean onSalePaid(ServerPlayer buyer, AuctionData.Listing listing,
                              AuctionData.PendingSale sale) {
        MinecraftServer server = buyer.level().getServer();
        AuctionData data = AuctionData.get(server);

        // No approval needed: the sale goes through now.
        if (!listing.sellerApproval()) {
            // Without approval the purchase settles immediately and the method returns true.
            settle(server, data, listing, sale, playerName(buyer) + " paid your asking price");
            buyer.sendSystemMessage(Component.literal(
                    "Bought " + describe(listing.stack())
                    + ". It is waiting in your Claims."), true);
            ExfilCraft.LOGGER.info("Auction: {} bought {}", sale.buyerName(),
                    listing.stack().getHoverName().getString());
            return true;
        }

        // The seller has to take it first. Keep the purchase on the listing
        // until then, and tell both sides.
        data.replace(listing, listing.withPending(sale));
        onSalePending(buyer, listing, sale);
        // False tells the trade menu the goods did not change hands yet.
        return false;
    }

    /**
     * The trade ended with the buyer's payment waiting for the seller's word:
     * tell the buyer, and the seller if they are online.
     */
    private static void onSalePending(ServerPlayer buyer, AuctionData.Listing listing,
                                      AuctionData.PendingSale sale) {
        MinecraftServer server = buyer.level().getServer();
        buyer.sendSystemMessage(Component.literal(
                "Paid for " + describe(listing.stack())
                + ". The seller has to accept before it is yours."), true);
        tell(server, listing.seller(), "Somebody has paid for your "
                + describe(listing.stack())
                + ". Accept or decline it on the auction house Offers tab.");
        ExfilCraft.LOGGER.info("Auction: {} paid for {} (pending seller approval)",
                sale.buyerName(), listing.stack().getHoverName().getString());
    }

    /**
     * The seller's answer to a purchase that is sitting on their listing.
     *
     * <p>Only the listed seller may answer, and only an open purchase is still
     * answerable, so a second click simply finds nothing left to take.
     */
    private static void answerSale(MinecraftServer server, AuctionData data,
                                   ServerPlayer player, UUID listingId, boolean accepted) {
        AuctionData.Listing listing = listingId == null ? null : data.listing(listingId);
        // Only the seller may answer, and only while a purchase is pending. A repeated click lands
        // here.
        if (listing == null || !listing.seller().equals(player.getUUID())
                || listing.pending().isEmpty()) {
            refuse(player, "That purchase is gone. It may have been settled already.");
            return;
        }
        AuctionData.PendingSale sale = listing.pending().get();

        if (accepted) {
            settle(server, data, listing, sale, playerName(player)
                    + " accepted your purchase");
            player.sendSystemMessage(Component.literal(
                    "Sold. The payment is waiting in your Claims."), true);
            return;
        }

        // Declined: the buyer gets the payment and the trade fee back, and the
        // listing goes back up.
        refund(data, sale, "The seller declined your purchase");
        // Clearing the pending sale reopens the listing for buy-now and offers.
        data.replace(listing, listing.withPending(null));
        player.sendSystemMessage(Component.literal(
                "Purchase declined. It is back on the board."), true);
        tell(server, sale.buyer(), "Your purchase of " + describe(listing.stack())
                + " was declined. Your payment and the trade fee are waiting in "
                + "your auction Claims.");
    }

    /** Grants the sale achievements to the seller and the buyer, whoever is online. */
    private static void grantSaleAchievements(MinecraftServer server, UUID seller, UUID buyer) {
        if (server == null) return;
        ServerPlayer s = server.getPlayerList().getPlayer(seller);
        if (s != null) Achievements.grant(s, "market/going_going");
        ServerPlayer b = server.getPlayerList().getPlayer(buyer);
        if (b != null) Achievements.grant(b, "market/sold");
    }

    /**
     * Complete a purchase: the payment joins the seller's Claims, the goods join
     * the buyer's, any offers go back, and the listing is gone.
     */
    private static void settle(MinecraftServer server, AuctionData data,
                               AuctionData.Listing listing, AuctionData.PendingSale sale,
                               String buyerReason) {
        // Each paid stack becomes its own claim for the seller.
        for (ItemStack part : sale.paid()) {
            data.addClaim(listing.seller(), part,
                    "Payment for your " + describe(listing.stack()));
        }
        data.addClaim(sale.buyer(), listing.stack(), buyerReason);
        grantSaleAchievements(server, listing.seller(), sale.buyer());
        // Offers go back to their bidders before the listing is removed, while the bids are still
        // reachable through it.
        returnBids(data, listing, "The listing you offered on was sold");
        // The listing is removed last, after every claim has been recorded.
        data.remove(listing);
        tell(server, sale.buyer(),
                "Your " + describe(listing.stack()) + " is waiting in your auction Claims.");
    }

    /**
     * Give a pending purchase back to the buyer in full: their payment and the
     * fee they paid for the trade.
     */
    private static void refund(AuctionData data, AuctionData.PendingSale sale, String reason) {
        for (ItemStack part : sale.paid()) {
            data.addClaim(sale.buyer(), part, reason);
        }
        // This adds no fee claim when nothing was paid, so a zero-fee trade leaves no empty
        // emerald stack.
        if (sale.feePaid() > 0) {
            data.addClaim(sale.buyer(), new ItemStack(Items.EMERALD, sale.feePaid()),
                    "Trade fee refunded: " + reason.toLowerCase(Locale.ROOT));
        }
    }

    // ---- Offers ----

    private static void makeOffer(MinecraftServer server, AuctionData data,
                                  ServerPlayer player, UUID listingId, AuctionActionPayload payload) {
        AuctionData.Listing listing = listingId == null ? null : data.listing(listingId);
        if (listing == null) {
            refuse(player, "That listing is gone.");
            return;
        }
        if (listing.seller().equals(player.getUUID())) {
            refuse(player, "That is your own listing.");
            return;
        }
        // Offers are refused while a purchase is pending, since the listing may be about to be
        // settled.
        if (listing.isPending()) {
            refuse(player, "Somebody is already buying that one. Wait and see "
                    + "whether the seller takes it.");
            return;
        }
        if (!listing.offersEnabled()) {
            refuse(player, "That seller is not taking offers.");
            return;
        }
        int maxOffers = ExfilCraftConfig.AUCTION_MAX_OFFERS.get();
        // The offer cap is read at request time, so lowering it in config only blocks new offers.
        if (listing.bids().size() >= maxOffers) {
            refuse(player, "That listing already has all the offers it can hold.");
            return;
        }
        // Each player may hold at most one offer per listing. A new one requires withdrawing the
        // old one.
        for (AuctionData.Bid b : listing.bids()) {
            if (b.bidder().equals(player.getUUID())) {
                refuse(player, "You already have an offer on that. "
                        + "Take it back first.");
                return;
            }
        }

        Inventory inv = player.getInventory();
        int slot = payload.slot();
        if (slot < 0 || slot >= inv.getContainerSize()) return;
        ItemStack source = inv.getItem(slot);
        if (source.isEmpty()) {
            refuse(player, "There is nothing in that slot to offer.");
            return;
        }
        String barred = AuctionRules.reason(source);
        if (barred != null) {
            refuse(player, barred);
            return;
        }

        // The amount is counted across the whole inventory for stacks matching the chosen slot,
        // not just that slot.
        int available = InventoryUtil.countMatching(player, source);
        int count = Math.min(Math.max(1, payload.count()), available);
        int fee = ExfilCraftConfig.AUCTION_BUY_FEE.get();
        // Emeralds offered and the fee are both paid in emeralds, so both must be on hand
        // together.
        int emeraldsOffered = source.is(Items.EMERALD) ? count : 0;
        if (InventoryUtil.countEmeralds(player) < fee + emeraldsOffered) {
            refuse(player, "Making an offer costs " + Emeralds.count(fee) + ".");
            return;
        }

        // The offered goods are held with the bid; the fee is kept whatever
        // answer the seller gives.
        List<ItemStack> escrow = InventoryUtil.takeMatching(player, source, count);
        if (escrow.isEmpty()) {
            refuse(player, "There is nothing in that slot to offer.");
            return;
        }
        InventoryUtil.consumeEmeralds(player, fee);
        // The bid list is changed in place, so setDirty is needed for the change to be saved.
        listing.bids().add(new AuctionData.Bid(UUID.randomUUID(), player.getUUID(),
                playerName(player), escrow, System.currentTimeMillis()));
        data.setDirty();

        player.sendSystemMessage(Component.literal(
                "Offered " + describe(escrow) + " for " + describe(listing.stack()) + "."), true);
        tell(server, listing.seller(), "Somebody offered " + describe(escrow)
                + " for your " + describe(listing.stack()) + ".");
    }

    private static void withdrawOffer(AuctionData data, ServerPlayer player, UUID bidId) {
        AuctionData.Listing listing = bidId == null ? null : data.listingOfBid(bidId);
        AuctionData.Bid bid = listing == null ? null : data.bid(bidId);
        if (bid == null || !bid.bidder().equals(player.getUUID())) {
            refuse(player, "That offer is gone. Somebody may have answered it already.");
            return;
        }
        listing.bids().remove(bid);
        addClaims(data, player.getUUID(), bid.escrow(), "You took your offer back");
        data.setDirty();
        player.sendSystemMessage(Component.literal(
                "Offer withdrawn. It is waiting in your Claims."), true);
    }

    private static void acceptOffer(MinecraftServer server, AuctionData data,
                                    ServerPlayer player, UUID bidId) {
        AuctionData.Listing listing = bidId == null ? null : data.listingOfBid(bidId);
        AuctionData.Bid bid = listing == null ? null : data.bid(bidId);
        if (bid == null || !listing.seller().equals(player.getUUID())) {
            refuse(player, "That offer is gone. Somebody may have answered it already.");
            return;
        }
        // While a buy-now is pending, the goods are promised to that buyer. Accepting an offer
        // would hand them out twice.
        if (listing.isPending()) {
            refuse(player, "Somebody has already paid for this one. Answer that first.");
            return;
        }

        listing.bids().remove(bid);
        addClaims(data, player.getUUID(), bid.escrow(), "An accepted offer for your "
                + describe(listing.stack()));
        // The listed goods go to the bidder's claims and the escrow goes to the seller's claims.
        // Nothing goes straight to an inventory.
        data.addClaim(bid.bidder(), listing.stack(), "The seller accepted your offer");
        // The remaining bidders get their escrow back.
        returnBids(data, listing, "The listing you offered on was sold");
        data.remove(listing);
        player.sendSystemMessage(Component.literal(
                "Deal done. " + describe(bid.escrow()) + " is waiting in your Claims."), true);
        tell(server, bid.bidder(), "Your offer was accepted. Your "
                + describe(listing.stack()) + " is waiting in your auction Claims.");
    }

    private static void rejectOffer(MinecraftServer server, AuctionData data,
                                    ServerPlayer player, UUID bidId) {
        AuctionData.Listing listing = bidId == null ? null : data.listingOfBid(bidId);
        AuctionData.Bid bid = listing == null ? null : data.bid(bidId);
        if (bid == null || !listing.seller().equals(player.getUUID())) {
            refuse(player, "That offer is gone. Somebody may have answered it already.");
            return;
        }
        listing.bids().remove(bid);
        addClaims(data, bid.bidder(), bid.escrow(), "Your offer was turned down");
        data.setDirty();
        player.sendSystemMessage(Component.literal("Offer turned down."), true);
        tell(server, bid.bidder(), "Your offer was turned down. It is waiting in "
                + "your auction Claims.");
    }

    // ---- Mine + claims ----

    private static void cancelListing(AuctionData data, ServerPlayer player, UUID listingId) {
        AuctionData.Listing listing = listingId == null ? null : data.listing(listingId);
        if (listing == null || !listing.seller().equals(player.getUUID())) {
            refuse(player, "That listing is gone.");
            return;
        }
        // Taking a listing down is refused while a purchase is pending, for the same reason. The
        // seller must accept or decline first.
        if (listing.isPending()) {
            refuse(player, "Somebody has paid for this. Accept or decline it first.");
            return;
        }
        data.addClaim(player.getUUID(), listing.stack(), "You took this listing down");
        returnBids(data, listing, "The listing you offered on was taken down");
        data.remove(listing);
        player.sendSystemMessage(Component.literal(
                "Listing removed. Your " + describe(listing.stack()) + " is waiting in your Claims."), true);
    }

    /**
     * Hand over the player's claims, or only the one with {@code claimId} when
     * it is given. Stops at the first claim that does not fit; the rest waits.
     */
    private static void claim(AuctionData data, ServerPlayer player, UUID claimId) {
        // This works on a copy, because takeClaim removes entries from the list that claimsFor
        // returned.
        List<AuctionData.Claim> pending = new ArrayList<>(data.claimsFor(player.getUUID()));
        if (pending.isEmpty()) return;

        int taken = 0;
        for (AuctionData.Claim c : pending) {
            if (claimId != null && !c.id().equals(claimId)) continue;
            // This stops at the first claim that will not fit rather than skipping it. Claims are
            // handed over in order, and the rest stay stored.
            if (!InventoryUtil.hasRoomFor(player, c.stack())) {
                refuse(player, "Make room in your inventory to collect the rest.");
                break;
            }
            // Skip a claim that is already gone.
            if (data.takeClaim(player.getUUID(), c.id()) == null) continue;
            ItemHandlerHelper.giveItemToPlayer(player, c.stack().copy());
            taken++;
            // When one claim was asked for, stop after handing it over.
            if (claimId != null) break;
        }
        if (taken > 0) {
            player.sendSystemMessage(Component.literal(
                    "Collected " + taken + " item" + (taken == 1 ? "" : "s") + "."), true);
        }
    }

    private static void returnBids(AuctionData data, AuctionData.Listing listing, String reason) {
        // Escrow goes back as claims, one per non-empty stack.
        for (AuctionData.Bid b : listing.bids()) addClaims(data, b.bidder(), b.escrow(), reason);
        // The list is cleared so a bid cannot be returned twice.
        listing.bids().clear();
    }

    // ---- Expiry + join note ----

    /**
     * Sweep the board for lapsed listings and refund their offers. Runs every
     * {@link #SWEEP_INTERVAL_TICKS} ticks rather than every tick.
     */
    public static void tick(MinecraftServer server) {
        // The board is swept only on ticks divisible by 600, which is every 30 seconds at 20 ticks
        // per second. A listing may therefore outlive its expiry by up to that long.
        if (server.getTickCount() % SWEEP_INTERVAL_TICKS != 0) return;
        if (!enabled()) return;
        AuctionData data = AuctionData.get(server);
        long now = System.currentTimeMillis();
        // Collect first: listings are removed below, which must not happen
        // while walking the board.
        List<AuctionData.Listing> expired = new ArrayList<>();
        // Expired listings are collected first, because removing them while iterating the board
        // would disturb the walk.
        for (AuctionData.Listing l : data.listings()) {
            if (now >= l.expiresMs()) expired.add(l);
        }
        for (AuctionData.Listing l : expired) {
            // A purchase that somebody has paid for does not lapse: it goes
            // through as if the seller had accepted it.
            if (l.pending().isPresent()) {
                AuctionData.PendingSale sale = l.pending().get();
                settle(server, data, l, sale,
                        "The seller never answered, so your purchase went through");
                tell(server, l.seller(), "Your listing for " + describe(l.stack())
                        + " ran out with a purchase waiting, so it went through. "
                        + "The payment is in your Claims.");
                continue;
            }
            // A lapsed listing without a purchase goes back to its seller as a claim.
            data.addClaim(l.seller(), l.stack(), "Your listing ran out of time");
            returnBids(data, l, "The listing you offered on ran out of time");
            data.remove(l);
            tell(server, l.seller(), "Your auction listing for " + describe(l.stack())
                    + " ran out of time. It is waiting in your auction Claims.");
        }
    }

    /** A one-line reminder at login, only worth sending when there is something to collect. */
    public static void notifyPending(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null || !enabled()) return;
        // This counts claim entries, not items inside them.
        int waiting = AuctionData.get(server).claimsFor(player.getUUID()).size();
        if (waiting <= 0) return;
        player.sendSystemMessage(Component.literal("You have " + waiting + " item"
                + (waiting == 1 ? "" : "s") + " waiting in the auction house Claims tab."));
    }

    // ---- Sync ----

    /**
     * Send one page of the given tab to the player, with their emeralds, the
     * market settings and any pending notice.
     */
    public static void send(ServerPlayer player, int tab, String search, int page, int category) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        AuctionData data = AuctionData.get(server);

        // Tab 1 is the player's listings, 2 offers, 3 claims, and anything else browses.
        List<AuctionDataPayload.Row> all = switch (tab) {
            case 1 -> mineRows(data, player);
            case 2 -> offerRows(data, player);
            case 3 -> claimRows(data, player);
            default -> browseRows(data, player, search, MarketCategory.byId(category));
        };

        // This is ceiling division with a floor of one page. For example, 101 rows gives (101 +
        // 49) / 50 = 3 pages, and 0 rows still gives 1 empty page.
        int pageCount = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // An out-of-range request is clamped to the nearest real page. A page of -3 shows page 0,
        // and a page of 9 with 3 pages shows page 2.
        int shown = Math.max(0, Math.min(page, pageCount - 1));
        List<AuctionDataPayload.Row> rows = all.subList(shown * PAGE_SIZE,
                Math.min(all.size(), (shown + 1) * PAGE_SIZE));

        // rows is a view into all, so it is copied into the payload.
        PacketDistributor.sendToPlayer(player, new AuctionDataPayload(
                tab, shown, pageCount, InventoryUtil.countEmeralds(player),
                ExfilCraftConfig.AUCTION_POST_FEE.get(), ExfilCraftConfig.AUCTION_BUY_FEE.get(),
                ExfilCraftConfig.AUCTION_LISTING_HOURS.get(),
                ExfilCraftConfig.AUCTION_MAX_LISTINGS.get(),
                data.activeListings(player.getUUID()), isMember(player),
                NOTICES.getOrDefault(player.getUUID(), ""),
                List.copyOf(rows)),
                new CustomPacketPayload[0]);
        // This is cleared after sending, so each notice shows on exactly one page.
        NOTICES.remove(player.getUUID()); // delivered now, and not again
    }

    /** The price terms as the client shows them, each with its floor text. */
    private static List<AuctionDataPayload.PriceView> view(List<PriceTerm> price) {
        List<AuctionDataPayload.PriceView> out = new ArrayList<>(price.size());
        for (PriceTerm t : price) out.add(new AuctionDataPayload.PriceView(t.template(), t.floorText()));
        return out;
    }

    /** A single stack as a price view, or none when it is empty. */
    private static List<AuctionDataPayload.PriceView> view(ItemStack stack) {
        return stack.isEmpty() ? List.of()
                : List.of(new AuctionDataPayload.PriceView(stack, ""));
    }

    /**
     * Every other player's listing in the chosen category whose name contains
     * the search text ("" for no filter).
     */
    private static List<AuctionDataPayload.Row> browseRows(AuctionData data, ServerPlayer player,
                                                           String search, MarketCategory category) {
        // A null search is treated as empty. Matching ignores case and surrounding spaces.
        String needle = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        int fee = ExfilCraftConfig.AUCTION_BUY_FEE.get();
        long now = System.currentTimeMillis();
        List<AuctionDataPayload.Row> out = new ArrayList<>();
        for (AuctionData.Listing l : data.listings()) {
            if (l.seller().equals(player.getUUID())) continue;
            // The category and search filters only shape what the client sees.
            if (!category.matches(l.stack())) continue;
            if (!needle.isEmpty() && !matchesSearch(l, needle)) continue;
            boolean pending = l.isPending();
            // A buy-now must cover both the item terms and the emeralds. Emeralds are needed for
            // the fee plus any emeralds in the price. For example, a price of 10 emeralds with a
            // fee of 2 needs 12.
            boolean canBuy = !pending && l.hasBuyNow() && AuctionPrice.canPay(player, l.price())
                    && InventoryUtil.countEmeralds(player) >= fee + AuctionPrice.emeraldsIn(l.price());
            String reason = pending ? "Somebody is already buying this one."
                    : !canBuy && l.hasBuyNow() ? "You need " + AuctionPrice.describe(l.price())
                    + " plus " + Emeralds.count(fee) + " in fees" : "";
            // An offer already standing is shown on the row.
            boolean bidding = false;
            for (AuctionData.Bid b : l.bids()) {
                if (b.bidder().equals(player.getUUID())) bidding = true;
            }
            String sub = pending ? "Sale pending" : bidding ? "Your offer is standing" : "";
            int emeralds = InventoryUtil.countEmeralds(player);
            int maxOffers = ExfilCraftConfig.AUCTION_MAX_OFFERS.get();
            // Why an offer cannot be made, or "" when it can.
            String offerReason = !l.offersEnabled() ? ""
                    : pending ? "Somebody is already buying this one."
                    : bidding ? "You already have an offer on this one. Take it back first."
                    : l.bids().size() >= maxOffers
                            ? "That listing already has all the offers it can hold."
                    : emeralds < fee
                            ? "Making an offer costs " + Emeralds.count(fee)
                            + " and you have " + emeralds + "." : "";
            boolean canOffer = l.offersEnabled() && offerReason.isEmpty();
            out.add(new AuctionDataPayload.Row(0,
                    l.id().toString(), describe(l.stack()), sub,
                    l.stack(), view(l.price()), l.offersEnabled(), canBuy, reason,
                    Math.max(0L, l.expiresMs() - now), l.bids().size(), canOffer, offerReason));
        }
        return out;
    }

    /** The browse search: whether the listed stack's display name contains the needle. */
    private static boolean matchesSearch(AuctionData.Listing l, String needle) {
        return l.stack().getHoverName().getString().toLowerCase(Locale.ROOT)
                .contains(needle);
    }

    private static List<AuctionDataPayload.Row> mineRows(AuctionData data, ServerPlayer player) {
        long now = System.currentTimeMillis();
        List<AuctionDataPayload.Row> out = new ArrayList<>();
        for (AuctionData.Listing l : data.listings()) {
            if (!l.seller().equals(player.getUUID())) continue;
            int offers = l.bids().size();
            // The eighth field is false while a purchase is pending, matching cancelListing's
            // refusal in that case.
            String sub = l.isPending() ? "Somebody has paid for this. Answer it on the Offers tab."
                    : offers == 0 ? "No offers yet"
                    : offers + " offer" + (offers == 1 ? "" : "s") + " waiting";
            out.add(new AuctionDataPayload.Row(1,
                    l.id().toString(), describe(l.stack()), sub, l.stack(),
                    view(l.price()), l.offersEnabled(), !l.isPending(),
                    l.isPending() ? "Answer the purchase waiting on this first." : "",
                    Math.max(0L, l.expiresMs() - now), offers, false, ""));
        }
        return out;
    }

    /**
     * Purchases waiting on the player's answer, the player's own waiting
     * purchases, offers on the player's listings, then offers the player made.
     */
    private static List<AuctionDataPayload.Row> offerRows(AuctionData data, ServerPlayer player) {
        List<AuctionDataPayload.Row> out = new ArrayList<>();
        for (AuctionData.Listing l : data.listings()) {
            if (!l.seller().equals(player.getUUID()) || l.pending().isEmpty()) continue;
            // Kind 5 rows carry the listing id, which is what answerSale looks up.
            out.add(new AuctionDataPayload.Row(5, l.id().toString(),
                    "Somebody is buying your " + describe(l.stack()),
                    "They paid " + AuctionPrice.describe(l.price()),
                    l.stack(), view(l.price()), false, true, "", 0L, 0, false, ""));
        }
        for (AuctionData.Listing l : data.listings()) {
            if (l.pending().isEmpty()
                    || !l.pending().get().buyer().equals(player.getUUID())) continue;
            out.add(new AuctionDataPayload.Row(6, l.id().toString(),
                    "You are buying " + describe(l.stack()),
                    "Waiting on the seller to accept", l.stack(),
                    view(l.price()), false, false, "", 0L, 0, false, ""));
        }
        for (AuctionData.Listing l : data.listings()) {
            if (!l.seller().equals(player.getUUID())) continue;
            for (AuctionData.Bid b : l.bids()) {
                // Kind 2 rows carry the bid id, the target for accepting or rejecting the offer.
                out.add(new AuctionDataPayload.Row(2, b.id().toString(),
                        "Somebody offers " + describe(b.escrow()),
                        "For your " + describe(l.stack()), rowIcon(b), view(l.stack()), false, true, "", 0L, 0, false, ""));
            }
        }
        for (AuctionData.Listing l : data.listings()) {
            if (l.seller().equals(player.getUUID())) continue;
            for (AuctionData.Bid b : l.bids()) {
                if (!b.bidder().equals(player.getUUID())) continue;
                // Kind 3 rows carry the bid id, the target for withdrawing the offer.
                out.add(new AuctionDataPayload.Row(3, b.id().toString(),
                        "You offer " + describe(b.escrow()),
                        "For " + describe(l.stack()), rowIcon(b), view(l.stack()), false, true, "", 0L, 0, false, ""));
            }
        }
        return out;
    }

    private static List<AuctionDataPayload.Row> claimRows(AuctionData data, ServerPlayer player) {
        List<AuctionDataPayload.Row> out = new ArrayList<>();
        for (AuctionData.Claim c : data.claimsFor(player.getUUID())) {
            // Claim rows carry the claim id, so one claim can be collected on its own.
            out.add(new AuctionDataPayload.Row(4, c.id().toString(),
                    describe(c.stack()), c.reason(), c.stack(),
                    List.of(), false, true, "", 0L, 0, false, ""));
        }
        return out;
    }

    // ---- Formatting + plumbing ----

    /** "64x Diamond" for a stack of sixty-four, the plain name for one. */
    public static String describe(ItemStack stack) {
        if (stack.isEmpty()) return "nothing";
        String name = stack.getHoverName().getString();
        return stack.getCount() > 1 ? stack.getCount() + "x " + name : name;
    }

    /**
     * The same for several stacks: their counts added together, named after
     * the first stack.
     */
    public static String describe(List<ItemStack> stacks) {
        if (stacks.isEmpty()) return "nothing";
        int total = 0;
        // Counts are summed across the stacks and named after the first. For example, escrow of
        // 64, 64 and 10 reads "138x" plus the first stack's name.
        for (ItemStack s : stacks) total += s.getCount();
        String name = stacks.getFirst().getHoverName().getString();
        return total > 1 ? total + "x " + name : name;
    }

    /** The icon a bid row shows: a sample of its escrow, counted as the whole escrow. */
    private static ItemStack rowIcon(AuctionData.Bid bid) {
        ItemStack sample = bid.sample();
        if (sample.isEmpty()) return ItemStack.EMPTY;
        ItemStack icon = sample.copy();
        // The icon count is the whole escrow total and may exceed one stack's size.
        icon.setCount(bid.totalCount());
        return icon;
    }

    private static void addClaims(AuctionData data, UUID owner, List<ItemStack> stacks, String reason) {
        for (ItemStack s : stacks) {
            if (!s.isEmpty()) data.addClaim(owner, s, reason);
        }
    }

    private static String playerName(ServerPlayer player) {
        return player.getGameProfile().name();
    }

    private static void tell(MinecraftServer server, UUID uuid, String message) {
        if (server == null) return;
        ServerPlayer target = server.getPlayerList().getPlayer(uuid);
        // Offline players get no message. Their claims wait in storage, and notifyPending tells
        // them at login.
        if (target != null) target.sendSystemMessage(Component.literal(message));
    }

    private static UUID uuid(String s) {
        // Null, empty or malformed ids become null. Every action then treats that as "gone" and
        // refuses.
        if (s == null || s.isEmpty()) return null;
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
