/*
 * Tests the auction rules that decide who can still bid or buy a listing. Players join the "pig"
 * faction and act only through AuctionActionPayload packets sent with Net, so every check goes
 * through the server's real handling; the outcome is read from the last message a player received,
 * from item counts, and from the listings stored in AuctionData. The helpers create a listing and
 * find it by comparing the listings before and after posting. One test covers offers-off listings,
 * price-less listings and the offer cap; the other freezes a listing with a purchase awaiting
 * seller approval.
 */
package com.renrito.exfilcraft.auction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Who may still bid or buy: offers-off and price-less listings, the offer cap, and a purchase awaiting the seller. */
class AuctionContentionTest {
    /**
     * Both the server and the dagger are resolved once for the class.
     */
    private static final net.minecraft.server.MinecraftServer SERVER = Net.host().server();
    private static final Item DAGGER = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("exfilcraft", "iron_dagger"));

    /**
     * Puts the player in a faction and gives them emeralds for fees and payments; zero gives none.
     */
    private static ServerPlayer member(String name, int emeralds) {
        ServerPlayer p = Net.player(name);
        ModAttachments.get(p).faction = "pig";
        if (emeralds > 0) Net.give(p, new ItemStack(Items.EMERALD, emeralds));
        return p;
    }

    /**
     * First inventory slot holding the item, or -1 when none does.
     */
    private static int slotOf(ServerPlayer p, Item item) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) if (p.getInventory().getItem(i).is(item)) return i;
        return -1;
    }

    /** Lists one dagger; price 0 means no set price. */
    private static AuctionData.Listing list(ServerPlayer seller, int price, boolean offers, boolean approval) {
        // A fresh dagger each call, so slotOf finds one to post.
        Net.give(seller, new ItemStack(DAGGER));
        // A copy of the listings before posting; the new listing is the one not among them.
        List<AuctionData.Listing> before = List.copyOf(AuctionData.get(SERVER).listings());
        // A price of 0 or less sends no price terms at all; otherwise one term of that many
        // emeralds.
        List<AuctionActionPayload.PriceReq> prices = price <= 0 ? List.of()
                : List.of(AuctionActionPayload.PriceReq.item("minecraft:emerald", price, AuctionActionPayload.Extras.NONE));
        // Posts the dagger from its slot, one item, with the given offer and approval switches.
        Net.send(seller, new AuctionActionPayload(AuctionManager.ACT_POST, "", slotOf(seller, DAGGER), 1, prices, offers, approval));
        return AuctionData.get(SERVER).listings().stream()
                .filter(l -> !before.contains(l)).findFirst().orElseThrow();
    }

    /**
     * Escrows both items just given as the offer, so a refused offer leaves exactly 2 in the
     * inventory.
     */
    private static void offer(ServerPlayer bidder, AuctionData.Listing l, Item goods) {
        Net.give(bidder, new ItemStack(goods, 2));
        Net.send(bidder, AuctionActionPayload.escrow(AuctionManager.ACT_OFFER, l.id().toString(), slotOf(bidder, goods), 2));
    }

    /**
     * Text of the newest message the player received; assumes at least one arrived.
     */
    private static String lastNote(ServerPlayer p) {
        return p.getReceivedMessages().getLast().getString();
    }

    @Test
    void offersGoOnlyWhereInvitedAndUpToTheCap() {
        ServerPlayer seller = member("aucCapSeller", 2);
        ServerPlayer a = member("aucCapA", 1);
        ServerPlayer b = member("aucCapB", 1);
        // Has a price but offers are off, so a's offer must be refused.
        AuctionData.Listing priced = list(seller, 5, false, false);
        offer(a, priced, Items.COAL);
        assertEquals("That seller is not taking offers.", lastNote(a));
        // Refused goods stay with the bidder.
        assertEquals(2, Net.count(a, Items.COAL));

        // No price but offers on: buying outright is refused, offering is allowed.
        AuctionData.Listing open = list(seller, 0, true, false);
        Net.send(a, AuctionActionPayload.target(AuctionManager.ACT_BUY, open.id().toString()));
        assertEquals("That listing has no set price. Make an offer instead.", lastNote(a));

        // Caps the listing at one offer for this block, restoring the setting in finally so the
        // other tests see the original value.
        int cap = ExfilCraftConfig.AUCTION_MAX_OFFERS.get();
        ExfilCraftConfig.AUCTION_MAX_OFFERS.set(1);
        try {
            offer(a, open, Items.COAL);
            offer(b, open, Items.FLINT);
        } finally {
            ExfilCraftConfig.AUCTION_MAX_OFFERS.set(cap);
        }
        assertEquals("That listing already has all the offers it can hold.", lastNote(b));
        // Only a's offer went through; b's was turned away by the cap.
        assertEquals(1, open.bids().size());
        assertEquals(2, Net.count(b, Items.FLINT));
        // b started with one emerald and still has it, because the refused offer took no fee.
        assertEquals(1, Net.count(b, Items.EMERALD), "a refused offer costs no fee");
    }

    @Test
    void aPurchaseAwaitingTheSellerFreezesTheListing() {
        ServerPlayer seller = member("aucWaitSeller", 1);
        ServerPlayer bidder = member("aucWaitBidder", 1);
        // The buyer's 4 emeralds are not what pays: 3 are set straight onto the counter slot
        // below.
        ServerPlayer buyer = member("aucWaitBuyer", 4);
        ServerPlayer late = member("aucWaitLate", 5);
        // Priced, taking offers, and needing the seller's approval before a sale completes.
        AuctionData.Listing l = list(seller, 3, true, true);
        offer(bidder, l, Items.COAL);
        assertEquals(1, l.bids().size());

        Net.send(buyer, AuctionActionPayload.target(AuctionManager.ACT_BUY, l.id().toString()));
        ((AuctionTradeMenu) buyer.containerMenu).getSlot(AuctionTradeMenu.PAY_A).set(new ItemStack(Items.EMERALD, 3));
        Net.send(buyer, AuctionActionPayload.of(AuctionManager.ACT_TRADE));
        AuctionData.Listing now = AuctionData.get(SERVER).listing(l.id());
        // With approval required, the paid purchase waits for the seller instead of completing.
        assertTrue(now.isPending());

        Net.send(late, AuctionActionPayload.target(AuctionManager.ACT_BUY, l.id().toString()));
        assertEquals("Somebody else is already buying that one.", lastNote(late));
        offer(late, now, Items.FLINT);
        // Only the start is compared; the test passes the full text as the failure message.
        assertTrue(lastNote(late).startsWith("Somebody is already buying that one."), lastNote(late));
        assertEquals(2, Net.count(late, Items.FLINT));
        // Accepting the earlier offer while a paid purchase waits must be refused.
        Net.send(seller, AuctionActionPayload.target(AuctionManager.ACT_ACCEPT_OFFER, now.bids().get(0).id().toString()));
        assertEquals("Somebody has already paid for this one. Answer that first.", lastNote(seller));
        // The refused accept leaves the earlier offer in place.
        assertEquals(1, AuctionData.get(SERVER).listing(l.id()).bids().size(), "the offer still stands");
    }
}
