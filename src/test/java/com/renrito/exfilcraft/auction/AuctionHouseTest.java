/*
 * Exercises the auction house end to end on the shared host server. Players join the "chicken"
 * faction with emeralds, send AuctionActionPayload or RequestAuctionDataPayload packets through
 * Net, and each test checks the listings and claims held in AuctionData, the items in inventories,
 * and the text the player was told. Sales, accepted offers, withdrawals, cancels and the periodic
 * sweep never move goods straight into inventories but file claims, which ACT_CLAIM later pays
 * out. The buy helper drives the trade menu with real slot clicks, and the sweep test builds
 * listings by hand and calls AuctionManager.tick directly on a tick count that is a multiple of
 * 600.
 */
package com.renrito.exfilcraft.auction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.network.AuctionDataPayload;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.RequestAuctionDataPayload;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** AuctionActionPayload / RequestAuctionDataPayload: listing fees and caps, offers, claims, the sweep and seeding. */
class AuctionHouseTest {
    /**
     * Shared by every test; the listings and claims in AuctionData live on it.
     */
    private static final MinecraftServer SERVER = Net.host().server();

    /**
     * Looks up an item in the exfilcraft namespace by its path.
     */
    private static Item mod(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("exfilcraft", id));
    }

    // Sellable goods: the mod's own weapons (vanilla ones come in through vanilla tags).
    private static final Item IRON_DAGGER = mod("iron_dagger");
    /**
     * Each test posts a different item, so listingsOf and slotOf pick out that test's goods
     * unambiguously.
     */
    private static final Item GOLDEN_DAGGER = mod("golden_dagger");
    private static final Item DIAMOND_DAGGER = mod("diamond_dagger");
    private static final Item STONE_DAGGER = mod("stone_dagger");
    private static final Item IRON_HATCHET = mod("iron_hatchet");
    private static final Item STONE_HATCHET = mod("stone_hatchet");
    private static final Item GREATSWORD = mod("diamond_greatsword");

    /**
     * Emeralds are given in stacks of at most 64: 130 becomes 64, 64 and 2.
     */
    private static ServerPlayer member(String name, int emeralds) {
        ServerPlayer p = Net.player(name);
        ModAttachments.get(p).faction = "chicken";
        for (int left = emeralds; left > 0; left -= 64) Net.give(p, new ItemStack(Items.EMERALD, Math.min(64, left)));
        return p;
    }

    private static int slotOf(ServerPlayer p, Item item) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) return i;
        }
        return -1;
    }

    /** Posts the first stack of {@code item} for {@code price} emeralds (0: no price). */
    private static void post(ServerPlayer p, Item item, int count, int price, boolean offers) {
        List<AuctionActionPayload.PriceReq> prices = price <= 0 ? List.of()
                : List.of(AuctionActionPayload.PriceReq.item("minecraft:emerald", price, AuctionActionPayload.Extras.NONE));
        // Posts count items from the first slot holding the item; the empty string is the target,
        // and the last false turns off seller approval.
        Net.send(p, new AuctionActionPayload(AuctionManager.ACT_POST, "", slotOf(p, item), count, prices, offers, false));
    }

    /**
     * The listings whose seller UUID is this player's.
     */
    private static List<AuctionData.Listing> listingsOf(ServerPlayer p) {
        return AuctionData.get(SERVER).listings().stream().filter(l -> l.seller().equals(p.getUUID())).toList();
    }

    /**
     * Sums the waiting claims of this item for the player, across every claim stack; 0 when there
     * are none.
     */
    private static int claimed(ServerPlayer p, Item item) {
        return AuctionData.get(SERVER).claimsFor(p.getUUID()).stream()
                .filter(c -> c.stack().is(item)).mapToInt(c -> c.stack().getCount()).sum();
    }

    @Test
    void onlyFactionMembersTrade() {
        // Not in any faction, so every auction action is refused.
        ServerPlayer p = Net.player("auctionOutsider");
        Net.give(p, new ItemStack(IRON_DAGGER));
        Net.give(p, new ItemStack(Items.EMERALD, 5));
        post(p, IRON_DAGGER, 1, 3, false);
        assertTrue(listingsOf(p).isEmpty());
        // The refused post leaves the dagger in the inventory.
        assertEquals(1, Net.count(p, IRON_DAGGER));
        assertTrue(Net.said(p).contains("Only faction members can use the auction house."));
    }

    @Test
    void postingMovesTheGoodsAndChargesTheFee() {
        ServerPlayer p = member("auctionPoster", 1);
        Net.give(p, new ItemStack(IRON_DAGGER));
        Net.give(p, new ItemStack(Items.DIAMOND, 3));
        // Diamonds are refused as goods, then a dagger with neither price nor offers is refused;
        // neither post creates a listing.
        post(p, Items.DIAMOND, 1, 5, false);
        assertTrue(Net.said(p).contains("This item can not be sold on the auction house."));
        post(p, IRON_DAGGER, 1, 0, false);
        assertTrue(Net.said(p).contains("Set a price, or turn on offers"));
        assertTrue(listingsOf(p).isEmpty());

        post(p, IRON_DAGGER, 1, 5, false);
        assertEquals(1, listingsOf(p).size());
        AuctionData.Listing l = listingsOf(p).get(0);
        assertTrue(l.stack().is(IRON_DAGGER));
        assertEquals(5, l.price().get(0).count());
        assertEquals(0, Net.count(p, IRON_DAGGER));
        // The single emerald pays the posting fee, so what is left is 1 minus the fee.
        assertEquals(1 - ExfilCraftConfig.AUCTION_POST_FEE.get(), Net.count(p, Items.EMERALD));
        // Listing life in milliseconds, hours times 3 600 000; the expiry may lie up to a minute
        // off to allow for test run time.
        long life = ExfilCraftConfig.AUCTION_LISTING_HOURS.get() * 3_600_000L;
        assertTrue(Math.abs(l.expiresMs() - System.currentTimeMillis() - life) < 60_000);

        Net.give(p, new ItemStack(GOLDEN_DAGGER));
        post(p, GOLDEN_DAGGER, 1, 5, false);
        // The listing count stays at 1 and the second dagger remains in the inventory.
        assertEquals(1, listingsOf(p).size(), "no emeralds left for the fee");
        assertEquals(1, Net.count(p, GOLDEN_DAGGER));
    }

    @Test
    void aMemberListsAVanillaSwordThroughTheNestedWeaponTags() {
        // A vanilla iron sword is sellable because the sellable-item tags include vanilla weapon
        // tags.
        ServerPlayer p = member("auctionSwordSeller", 1);
        Net.give(p, new ItemStack(Items.IRON_SWORD));
        post(p, Items.IRON_SWORD, 1, 6, false);
        assertEquals(1, listingsOf(p).size());
        assertTrue(listingsOf(p).get(0).stack().is(Items.IRON_SWORD));
        assertEquals(0, Net.count(p, Items.IRON_SWORD));
    }

    @Test
    void listingCapStopsTheNextPost() {
        int cap = ExfilCraftConfig.AUCTION_MAX_LISTINGS.get();
        // One emerald per attempted post, cap + 1 in all.
        ServerPlayer p = member("auctionCap", cap + 1);
        Net.give(p, new ItemStack(Items.SHEARS));
        // Runs cap + 1 times: cap posts succeed and the last one is refused.
        for (int i = 0; i <= cap; i++) {
            Net.give(p, new ItemStack(IRON_HATCHET));
            post(p, IRON_HATCHET, 1, 2, false);
        }
        assertEquals(cap, listingsOf(p).size());
        // The hatchet of the refused post is still in the inventory.
        assertEquals(1, Net.count(p, IRON_HATCHET));
        assertTrue(Net.said(p).contains("You already have " + cap + " items up for sale."));
    }

    @Test
    void offersEscrowGoodsAndFeeAndAnAcceptedOneSwapsThroughClaims() {
        ServerPlayer seller = member("auctionOfferSeller", 1);
        ServerPlayer bidder = member("auctionOfferBidder", 2);
        ServerPlayer rival = member("auctionOfferRival", 1);
        Net.give(seller, new ItemStack(DIAMOND_DAGGER));
        // No price and offers on, so bidders can only make offers.
        post(seller, DIAMOND_DAGGER, 1, 0, true);
        String id = listingsOf(seller).get(0).id().toString();

        Net.give(bidder, new ItemStack(Items.GOLD_INGOT, 7));
        // Offers 5 of the 7 gold ingots; the other 2 stay behind.
        Net.send(bidder, AuctionActionPayload.escrow(AuctionManager.ACT_OFFER, id, slotOf(bidder, Items.GOLD_INGOT), 5));
        assertEquals(2, Net.count(bidder, Items.GOLD_INGOT));
        assertEquals(1, Net.count(bidder, Items.EMERALD), "the fee is taken with the offer");
        // A second offer from the same bidder is refused and its 2 ingots stay behind.
        Net.send(bidder, AuctionActionPayload.escrow(AuctionManager.ACT_OFFER, id, slotOf(bidder, Items.GOLD_INGOT), 2));
        assertEquals(2, Net.count(bidder, Items.GOLD_INGOT), "one offer per bidder");

        Net.give(rival, new ItemStack(Items.COAL, 3));
        Net.send(rival, AuctionActionPayload.escrow(AuctionManager.ACT_OFFER, id, slotOf(rival, Items.COAL), 3));
        List<AuctionData.Bid> bids = listingsOf(seller).get(0).bids();
        assertEquals(2, bids.size());
        // Finds the bidder's offer among the two by bidder UUID.
        UUID bidderBid = bids.stream().filter(b -> b.bidder().equals(bidder.getUUID())).findFirst().orElseThrow().id();

        // The rival is not the seller, so the accept is refused and the listing stays.
        Net.send(rival, AuctionActionPayload.target(AuctionManager.ACT_ACCEPT_OFFER, bidderBid.toString()));
        assertEquals(1, listingsOf(seller).size(), "only the seller accepts");
        Net.send(seller, AuctionActionPayload.target(AuctionManager.ACT_ACCEPT_OFFER, bidderBid.toString()));
        assertTrue(listingsOf(seller).isEmpty());
        // An accepted offer settles entirely in claims: the seller gets the gold, the bidder the
        // dagger and the rival its coal back.
        assertEquals(5, claimed(seller, Items.GOLD_INGOT));
        assertEquals(1, claimed(bidder, DIAMOND_DAGGER));
        assertEquals(3, claimed(rival, Items.COAL), "the other offers go back");

        // Claiming moves the bidder's waiting claims into the inventory and empties their claim
        // list.
        Net.send(bidder, AuctionActionPayload.of(AuctionManager.ACT_CLAIM));
        assertEquals(1, Net.count(bidder, DIAMOND_DAGGER));
        assertTrue(AuctionData.get(SERVER).claimsFor(bidder.getUUID()).isEmpty());
    }

    @Test
    void withdrawingRejectingAndCancellingGiveEverythingBackAsClaims() {
        ServerPlayer seller = member("auctionCancelSeller", 1);
        ServerPlayer bidder = member("auctionCancelBidder", 2);
        Net.give(seller, new ItemStack(STONE_DAGGER));
        post(seller, STONE_DAGGER, 1, 9, true);
        String id = listingsOf(seller).get(0).id().toString();
        Net.give(bidder, new ItemStack(Items.COPPER_INGOT, 4));

        // Offers all 4 copper ingots, then withdraws the offer.
        Net.send(bidder, AuctionActionPayload.escrow(AuctionManager.ACT_OFFER, id, slotOf(bidder, Items.COPPER_INGOT), 4));
        UUID bid = listingsOf(seller).get(0).bids().get(0).id();
        Net.send(bidder, AuctionActionPayload.target(AuctionManager.ACT_WITHDRAW_OFFER, bid.toString()));
        assertTrue(listingsOf(seller).get(0).bids().isEmpty());
        // Withdrawn goods come back as a claim, which the claim below moves into the inventory.
        assertEquals(4, claimed(bidder, Items.COPPER_INGOT));
        Net.send(bidder, AuctionActionPayload.of(AuctionManager.ACT_CLAIM));
        assertEquals(4, Net.count(bidder, Items.COPPER_INGOT));

        // The same 4 ingots go up again as a new offer, this time to be rejected by the seller.
        Net.send(bidder, AuctionActionPayload.escrow(AuctionManager.ACT_OFFER, id, slotOf(bidder, Items.COPPER_INGOT), 4));
        bid = listingsOf(seller).get(0).bids().get(0).id();
        Net.send(seller, AuctionActionPayload.target(AuctionManager.ACT_REJECT_OFFER, bid.toString()));
        assertEquals(4, claimed(bidder, Items.COPPER_INGOT));
        assertEquals(1, listingsOf(seller).size(), "rejecting keeps the listing up");

        // The bidder cannot cancel the seller's listing; the seller's cancel then returns the
        // dagger as a claim.
        Net.send(bidder, AuctionActionPayload.target(AuctionManager.ACT_CANCEL, id));
        assertEquals(1, listingsOf(seller).size(), "only the seller takes it down");
        Net.send(seller, AuctionActionPayload.target(AuctionManager.ACT_CANCEL, id));
        assertTrue(listingsOf(seller).isEmpty());
        assertEquals(1, claimed(seller, STONE_DAGGER));
        // The bidder's 2 emeralds both went as fees on the two offers, and nothing in this test
        // gives them back.
        assertEquals(0, Net.count(bidder, Items.EMERALD), "offer fees are not refunded");
    }

    @Test
    void claimsStopWhenTheInventoryIsFull() {
        ServerPlayer p = member("auctionFullClaims", 0);
        // A claim is filed directly, without any sale.
        AuctionData.get(SERVER).addClaim(p.getUUID(), new ItemStack(Items.IRON_PICKAXE), "test");
        // Fills the 36 main inventory slots with full stacks of stone, so the pickaxe has no place
        // to go.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        Net.send(p, AuctionActionPayload.of(AuctionManager.ACT_CLAIM));
        // The claim is kept, not dropped, when it cannot be handed over.
        assertEquals(1, AuctionData.get(SERVER).claimsFor(p.getUUID()).size());
        assertTrue(Net.said(p).contains("Make room in your inventory"));
    }

    @Test
    void pagesSplitBrowseFromOwnListingsAndCarryTheLastRefusal() {
        ServerPlayer seller = member("auctionPageSeller", 1);
        ServerPlayer viewer = member("auctionPageViewer", 0);
        Net.give(seller, new ItemStack(GREATSWORD));
        post(seller, GREATSWORD, 1, 4, false);
        String id = listingsOf(seller).get(0).id().toString();

        // The first value selects the view: 1 returns the requester's own listings, 0 the browse
        // view of everyone else's.
        Net.send(seller, new RequestAuctionDataPayload(1, "", 0, 0));
        AuctionDataPayload mine = Net.got(seller, AuctionDataPayload.class).getLast();
        assertTrue(mine.rows().stream().anyMatch(r -> r.id().equals(id)));
        Net.send(seller, new RequestAuctionDataPayload(0, "", 0, 0));
        assertTrue(Net.got(seller, AuctionDataPayload.class).getLast().rows().stream().noneMatch(r -> r.id().equals(id)),
                "own listings are not browsed");

        // A partial name in the search finds the greatsword.
        Net.send(viewer, new RequestAuctionDataPayload(0, "greatsw", 0, 0));
        AuctionDataPayload.Row row = Net.got(viewer, AuctionDataPayload.class).getLast().rows().stream()
                .filter(r -> r.id().equals(id)).findFirst().orElseThrow();
        // The viewer holds no emeralds, so the row says they cannot act on it.
        assertFalse(row.canAct(), "no emeralds to pay");
        // A search with no match leaves the listing out.
        Net.send(viewer, new RequestAuctionDataPayload(0, "no such thing", 0, 0));
        assertTrue(Net.got(viewer, AuctionDataPayload.class).getLast().rows().stream().noneMatch(r -> r.id().equals(id)));

        // Buying a listing id that does not exist is refused; the refusal is carried as the notice
        // of the next page the viewer requests.
        Net.send(viewer, AuctionActionPayload.target(AuctionManager.ACT_BUY, UUID.randomUUID().toString()));
        Net.send(viewer, new RequestAuctionDataPayload(0, "", 0, 0));
        assertEquals("That listing is gone.", Net.got(viewer, AuctionDataPayload.class).getLast().notice());
        // The notice shows once and is cleared afterwards.
        Net.send(viewer, new RequestAuctionDataPayload(0, "", 0, 0));
        assertEquals("", Net.got(viewer, AuctionDataPayload.class).getLast().notice(), "told once");
    }

    /**
     * Opens the buy-now counter on the listing, lays {@code emeralds} of the buyer's own on the first payment slot
     * (picked up, right-clicked down one at a time, the rest put back) and confirms.
     */
    private static void buy(ServerPlayer buyer, String listingId, int emeralds) {
        // The buy request opens the trade menu on the server, which the rest of this method clicks
        // in.
        Net.send(buyer, AuctionActionPayload.target(AuctionManager.ACT_BUY, listingId));
        AuctionTradeMenu menu = (AuctionTradeMenu) buyer.containerMenu;
        // Scans forward from the first payment slot to the first slot backed by the player's own
        // inventory that holds emeralds.
        int from = AuctionTradeMenu.PAY_A;
        while (menu.getSlot(from).container != buyer.getInventory() || !menu.getSlot(from).getItem().is(Items.EMERALD)) from++;
        // A left click picks up the whole emerald stack onto the cursor.
        menu.clicked(from, 0, ClickType.PICKUP, buyer);
        // Each right click on the payment slot lays down exactly one emerald from the cursor.
        for (int i = 0; i < emeralds; i++) menu.clicked(AuctionTradeMenu.PAY_A, 1, ClickType.PICKUP, buyer);
        // A left click on the origin slot puts back what is left on the cursor.
        menu.clicked(from, 0, ClickType.PICKUP, buyer);
        Net.send(buyer, AuctionActionPayload.of(AuctionManager.ACT_TRADE));
    }

    @Test
    void buyingNowPaysPriceAndFeeAndSettlesIntoClaims() {
        ServerPlayer seller = member("auctionBuySeller", 1);
        ServerPlayer buyer = member("auctionBuyBuyer", 7);
        // The dagger is worn by 3 damage so the test can check its components travel to the
        // buyer's counter.
        ItemStack worn = new ItemStack(GOLDEN_DAGGER);
        worn.setDamageValue(3);
        Net.give(seller, worn);
        post(seller, GOLDEN_DAGGER, 1, 6, false);
        String id = listingsOf(seller).get(0).id().toString();

        // A seller buying their own listing is refused.
        Net.send(seller, AuctionActionPayload.target(AuctionManager.ACT_BUY, id));
        assertTrue(Net.said(seller).contains("That is your own listing."));
        // 5 emeralds on the counter against a price of 6: too little, so no sale.
        buy(buyer, id, 5);
        // Rebuilds the menu the client would get from the last screen opening, showing what the
        // server wrote for it.
        AuctionTradeMenu counter = (AuctionTradeMenu) buyer.getOpenedScreens().getLast()
                .clientMenu(buyer.getInventory(), SERVER.registryAccess());
        assertEquals(id, counter.offer().listingId().toString(), "the client's counter reads the offer the server wrote");
        assertTrue(counter.offer().goods().is(GOLDEN_DAGGER));
        assertEquals(3, counter.offer().goods().getDamageValue(), "the goods' components travel with them");
        assertEquals(1, listingsOf(seller).size(), "short payment: no sale");
        // Of the buyer's 7 emeralds, 5 are on the counter and 2 are in the inventory.
        assertEquals(2, Net.count(buyer, Items.EMERALD));
        buyer.closeContainer();
        // Closing the counter returns all 7.
        assertEquals(7, Net.count(buyer, Items.EMERALD), "what lay on the counter comes back on close");
        // The full 6 are paid this time, and the fee comes on top.
        buy(buyer, id, 6);
        assertTrue(listingsOf(seller).isEmpty());
        assertEquals(6, claimed(seller, Items.EMERALD));
        assertEquals(1, claimed(buyer, GOLDEN_DAGGER));
        // What is left is 7 minus the price of 6 minus the fee, that is 1 minus the fee.
        assertEquals(1 - ExfilCraftConfig.AUCTION_BUY_FEE.get(), Net.count(buyer, Items.EMERALD));
    }

    @Test
    void aSellerApprovedSaleWaitsAndADeclineRefundsPriceAndFee() {
        ServerPlayer seller = member("auctionApproveSeller", 1);
        // Enough for two purchases at a price of 4, each with its fee.
        ServerPlayer buyer = member("auctionApproveBuyer", 2 * (4 + ExfilCraftConfig.AUCTION_BUY_FEE.get()));
        Net.give(seller, new ItemStack(IRON_HATCHET));
        // The last argument, true, makes the listing wait for the seller's approval.
        Net.send(seller, new AuctionActionPayload(AuctionManager.ACT_POST, "", slotOf(seller, IRON_HATCHET), 1,
                List.of(AuctionActionPayload.PriceReq.item("minecraft:emerald", 4, AuctionActionPayload.Extras.NONE)),
                false, true));
        String id = listingsOf(seller).get(0).id().toString();
        buy(buyer, id, 4);
        // The paid purchase is pending instead of completed.
        assertTrue(listingsOf(seller).get(0).isPending());
        Net.send(seller, AuctionActionPayload.target(AuctionManager.ACT_CANCEL, id));
        assertEquals(1, listingsOf(seller).size(), "a paid listing cannot be taken down");

        // Declining returns the price and the fee to the buyer as claims and puts the listing back
        // on the board.
        Net.send(seller, AuctionActionPayload.target(AuctionManager.ACT_DECLINE_SALE, id));
        assertFalse(listingsOf(seller).get(0).isPending(), "back on the board");
        assertEquals(4 + ExfilCraftConfig.AUCTION_BUY_FEE.get(), claimed(buyer, Items.EMERALD));

        // The buyer pays again with the other half of their emeralds, and this time the seller
        // accepts.
        buy(buyer, id, 4);
        Net.send(seller, AuctionActionPayload.target(AuctionManager.ACT_ACCEPT_SALE, id));
        assertTrue(listingsOf(seller).isEmpty());
        assertEquals(4, claimed(seller, Items.EMERALD));
        assertEquals(1, claimed(buyer, IRON_HATCHET));
        // The listing is gone, so a second acceptance finds nothing and pays nothing more.
        Net.send(seller, AuctionActionPayload.target(AuctionManager.ACT_ACCEPT_SALE, id));
        assertEquals(4, claimed(seller, Items.EMERALD), "a second answer finds nothing");
    }

    @Test
    void theSweepReturnsLapsedListingsAndPushesThroughWaitingPurchases() {
        while (SERVER.getTickCount() % 600 != 0) SERVER.tickServer(() -> true); // the sweep runs on every 600th tick only
        // Three listings, built by hand, share one random seller.
        AuctionData data = AuctionData.get(SERVER);
        UUID seller = UUID.randomUUID();
        UUID bidder = UUID.randomUUID();
        UUID buyer = UUID.randomUUID();
        long now = System.currentTimeMillis();
        // Lapsed: its expiry was one millisecond ago and it holds a coal offer, which should go
        // back to the bidder.
        AuctionData.Listing lapsed = new AuctionData.Listing(UUID.randomUUID(), seller, "Gone", new ItemStack(IRON_DAGGER),
                List.of(PriceTerm.of(new ItemStack(Items.EMERALD, 3))), true, false, now - 10, now - 1,
                new java.util.ArrayList<>(List.of(new AuctionData.Bid(UUID.randomUUID(), bidder, "B",
                        List.of(new ItemStack(Items.COAL, 4)), now - 5))), java.util.Optional.empty());
        // Also expired, but with a pending purchase already paid with 2 emeralds, which the sweep
        // should complete.
        AuctionData.Listing waiting = new AuctionData.Listing(UUID.randomUUID(), seller, "Gone", new ItemStack(STONE_DAGGER),
                List.of(PriceTerm.of(new ItemStack(Items.EMERALD, 2))), false, true, now - 10, now - 1,
                new java.util.ArrayList<>(), java.util.Optional.of(new AuctionData.PendingSale(buyer, "C",
                        List.of(new ItemStack(Items.EMERALD, 2)), 1, now - 5)));
        // Expires a minute from now, so the sweep should leave it alone.
        AuctionData.Listing live = new AuctionData.Listing(UUID.randomUUID(), seller, "Gone", new ItemStack(GOLDEN_DAGGER),
                List.of(PriceTerm.of(new ItemStack(Items.EMERALD, 2))), false, false, now, now + 60_000,
                new java.util.ArrayList<>(), java.util.Optional.empty());
        data.add(lapsed);
        data.add(waiting);
        data.add(live);
        // Called directly on a tick count that is a multiple of 600, so the sweep runs here.
        AuctionManager.tick(SERVER);
        assertTrue(data.listing(lapsed.id()) == null && data.listing(waiting.id()) == null);
        assertTrue(data.listing(live.id()) != null);
        List<Item> sellerGot = data.claimsFor(seller).stream().map(c -> c.stack().getItem()).toList();
        // The seller gets the lapsed dagger back and the emeralds from the completed waiting sale.
        assertTrue(sellerGot.contains(IRON_DAGGER) && sellerGot.contains(Items.EMERALD));
        // The lapsed listing's offer returns to its bidder as a claim.
        assertEquals(Items.COAL, data.claimsFor(bidder).get(0).stack().getItem());
        // The waiting buyer receives the stone dagger they paid for.
        assertEquals(STONE_DAGGER, data.claimsFor(buyer).get(0).stack().getItem());
    }

    @Test
    void loginRemindsOfWaitingClaims() {
        // Claims are filed under the player's UUID before they log in, so the login itself must
        // bring the reminder.
        UUID id = Net.uuidOf("auctionReminder");
        AuctionData.get(SERVER).addClaim(id, new ItemStack(Items.IRON_BOOTS), "test");
        AuctionData.get(SERVER).addClaim(id, new ItemStack(Items.IRON_HELMET), "test");
        ServerPlayer p = Net.player("auctionReminder");
        // The reminder counts both waiting claims.
        assertTrue(Net.said(p).contains("You have 2 items waiting in the auction house Claims tab."));
    }

    @Test
    void seedingIsForGamemastersAndClearRemovesOnlySeededListings() {
        ServerPlayer op = Net.op("auctionSeedOp");
        ServerPlayer plain = member("auctionSeedPlain", 1);
        Net.give(plain, new ItemStack(STONE_HATCHET));
        post(plain, STONE_HATCHET, 1, 2, false);
        int before = AuctionData.get(SERVER).listings().size();
        // A plain player may not seed; the command returns 0 and adds nothing.
        assertEquals(0, Net.host().run(plain, "exfilcraft auction seed 3"));
        assertEquals(before, AuctionData.get(SERVER).listings().size());
        // 201 is refused, while 200 below is accepted and returns how many listings it created.
        assertEquals(0, Net.host().run(op, "exfilcraft auction seed 201"));
        int seeded = Net.host().run(op, "exfilcraft auction seed 200");
        assertTrue(seeded > 0);
        // Every seeded listing is added on top of the existing ones.
        assertEquals(before + seeded, AuctionData.get(SERVER).listings().size());
        Net.host().run(op, "exfilcraft auction clear");
        // A clear removes seeded listings only; the player's real listing stays.
        assertEquals(1, listingsOf(plain).size(), "a player's listing survives the clear");
        // Seeded listings have a seller UUID derived from the seller name via
        // UUID.nameUUIDFromBytes of "exfilcraft:seeded-seller:" plus the name, so none with such a
        // UUID may remain.
        assertTrue(AuctionData.get(SERVER).listings().stream().noneMatch(l -> l.sellerName() != null
                && l.seller().equals(UUID.nameUUIDFromBytes(("exfilcraft:seeded-seller:" + l.sellerName())
                .getBytes(java.nio.charset.StandardCharsets.UTF_8)))));
    }
}
