/*
 * Checks how auction prices are matched, posted, filtered and saved. AuctionPrice is tested
 * directly against PriceTerms, AuctionRules on blocked and sellable stacks, MarketCategory on
 * shelves, and the Listing codec through a JSON round trip. The tests that use the packet follow
 * one order: give the seller an emerald and the dagger, find the dagger's slot, send ACT_POST,
 * then find the new listing by seller UUID in AuctionData. The buying and shelf tests then act
 * through a second player in the same faction.
 */
package com.renrito.exfilcraft.auction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

/** Price terms: emerald blocks for emerald prices, condition floors, and what the market refuses to trade. */
class AuctionPriceTest {
    static { Net.host(); } // boots the mod before its items are looked up
    /**
     * Resolved after the static block above, so the mod's item is registered by the time this
     * runs.
     */
    private static final Item DAGGER = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("exfilcraft", "iron_dagger"));

    /**
     * Builds extras with the given percentage as the fifth value and the rest empty, zero or -1.
     * The clamp test passes 150 here and reads back a floor of 100 as minDurabilityPct.
     */
    private static AuctionActionPayload.Extras durability(int pct) {
        return new AuctionActionPayload.Extras(List.of(), "", "", 0, pct, -1, "", "", 0, 0);
    }

    @Test
    void emeraldPricesTakeEmeraldBlocksAtNineEach() {
        PriceTerm ten = PriceTerm.of(new ItemStack(Items.EMERALD, 10));
        assertTrue(AuctionPrice.isEmeraldTerm(ten));
        // Trace: 9 emeralds fall short of 10, and 10 pays exactly.
        assertFalse(AuctionPrice.paidBy(ten, new ItemStack(Items.EMERALD, 9)));
        assertTrue(AuctionPrice.paidBy(ten, new ItemStack(Items.EMERALD, 10)));
        // A block counts as nine emeralds: one block is 9 and fails, two blocks are 18 and pay.
        assertFalse(AuctionPrice.paidBy(ten, new ItemStack(Items.EMERALD_BLOCK, 1)));
        assertTrue(AuctionPrice.paidBy(ten, new ItemStack(Items.EMERALD_BLOCK, 2)));
        // Blocks stand in only for emerald terms; nine of them do not pay a one-diamond term.
        assertFalse(AuctionPrice.paidBy(PriceTerm.of(new ItemStack(Items.DIAMOND, 1)), new ItemStack(Items.EMERALD_BLOCK, 9)));
        // Only emerald terms are summed: the ten-emerald term gives 10 and the diamond term adds
        // nothing.
        assertEquals(10, AuctionPrice.emeraldsIn(List.of(ten, PriceTerm.of(new ItemStack(Items.DIAMOND, 3)))));
    }

    @Test
    void payingWithBlocksAtTheCounterGivesChange() {
        ServerPlayer seller = Net.player("auctionBlocksSeller");
        ServerPlayer buyer = Net.player("auctionBlocksBuyer");
        ModAttachments.get(seller).faction = "cow";
        ModAttachments.get(buyer).faction = "cow";
        Net.give(seller, new ItemStack(Items.EMERALD));
        Net.give(seller, new ItemStack(DAGGER));
        int slot = -1;
        // Unlike a first-match search, this loop keeps the last of the 36 main slots holding the
        // dagger.
        for (int i = 0; i < 36; i++) if (seller.getInventory().getItem(i).is(DAGGER)) slot = i;
        // Lists the dagger for 10 emeralds.
        Net.send(seller, new AuctionActionPayload(AuctionManager.ACT_POST, "", slot, 1,
                List.of(AuctionActionPayload.PriceReq.item("minecraft:emerald", 10, AuctionActionPayload.Extras.NONE)),
                false, false));
        AuctionData.Listing listing = AuctionData.get(Net.host().server()).listings().stream()
                .filter(l -> l.seller().equals(seller.getUUID())).findFirst().orElseThrow();

        Net.give(buyer, new ItemStack(Items.EMERALD));
        // Buying opens an AuctionTradeMenu as the buyer's container menu, which the cast on the
        // next line depends on.
        Net.send(buyer, AuctionActionPayload.target(AuctionManager.ACT_BUY, listing.id().toString()));
        ((AuctionTradeMenu) buyer.containerMenu).getSlot(AuctionTradeMenu.PAY_A).set(new ItemStack(Items.EMERALD_BLOCK, 2));
        Net.send(buyer, AuctionActionPayload.of(AuctionManager.ACT_TRADE));
        // Trace: the buyer starts with 1 emerald and pays 2 blocks (18) for a price of 10. That
        // gives 8 back, and 1 + 8 less a 1-emerald fee leaves 8.
        assertEquals(8, Net.count(buyer, Items.EMERALD), "18 paid for 10: 8 back, the fee taken");
        // The seller's claims hold exactly the 10 emeralds asked, summed across every emerald
        // claim.
        assertEquals(10, AuctionData.get(Net.host().server()).claimsFor(seller.getUUID()).stream()
                .filter(c -> c.stack().is(Items.EMERALD)).mapToInt(c -> c.stack().getCount()).sum());
    }

    @Test
    void durabilityFloorsRejectWornGoodsAndAreClampedWhenPosted() {
        // The second and third arguments are the durability floor and the prior-work cap (the
        // codec test reads them back as minDurabilityPct and maxPriorWork), so this term wants an
        // iron sword at 50% durability with any prior work.
        PriceTerm half = new PriceTerm(new ItemStack(Items.IRON_SWORD), 50, PriceTerm.ANY_WORK, 0);
        ItemStack worn = new ItemStack(Items.IRON_SWORD);
        // Damage at 60% of the maximum leaves 40% durability, which is under the 50% floor.
        worn.setDamageValue(worn.getMaxDamage() * 6 / 10);
        assertFalse(AuctionPrice.paidBy(half, worn));
        // Damage at 40% leaves 60% durability, which meets the floor.
        worn.setDamageValue(worn.getMaxDamage() * 4 / 10);
        assertTrue(AuctionPrice.paidBy(half, worn));
        // A different item fails even when undamaged.
        assertFalse(AuctionPrice.paidBy(half, new ItemStack(Items.GOLDEN_SWORD)));
        assertEquals("50% durability or better", half.floorText());

        ServerPlayer p = Net.player("auctionFloorClamp");
        ModAttachments.get(p).faction = "cow";
        Net.give(p, new ItemStack(Items.EMERALD));
        Net.give(p, new ItemStack(DAGGER));
        int slot = -1;
        for (int i = 0; i < 36; i++) if (p.getInventory().getItem(i).is(DAGGER)) slot = i;
        // Posts a floor of 150% and an unknown item id in the same price.
        Net.send(p, new AuctionActionPayload(AuctionManager.ACT_POST, "", slot, 1,
                List.of(AuctionActionPayload.PriceReq.item("minecraft:iron_sword", 1, durability(150)),
                        AuctionActionPayload.PriceReq.item("no such item", 1, AuctionActionPayload.Extras.NONE)),
                false, false));
        List<PriceTerm> price = AuctionData.get(Net.host().server()).listings().stream()
                .filter(l -> l.seller().equals(p.getUUID())).findFirst().orElseThrow().price();
        // The unknown id is dropped instead of refusing the post.
        assertEquals(1, price.size(), "an unknown item id asks for nothing");
        // The 150% floor is clamped to 100.
        assertEquals(100, price.get(0).minDurabilityPct());
    }

    @Test
    void contractsQuestItemsAndSpawnEggsCannotBeTraded() {
        ItemStack contract = new ItemStack(com.renrito.exfilcraft.registry.ModItems.contractItem(
                com.renrito.exfilcraft.item.Contract.XP_1));
        assertTrue(AuctionRules.blocked(contract));
        ItemStack quest = new ItemStack(Items.IRON_INGOT);
        quest.set(com.renrito.exfilcraft.registry.ModDataComponents.QUEST_ITEM.get(), true);
        assertTrue(AuctionRules.blocked(quest));
        assertTrue(AuctionRules.blocked(new ItemStack(Items.ZOMBIE_SPAWN_EGG)));
        // Blocked and sellable are separate checks: iron ingots may be asked as a price but cannot
        // be listed, while the dagger can be listed.
        assertFalse(AuctionRules.blocked(new ItemStack(Items.IRON_INGOT)), "may be asked as a price");
        assertFalse(AuctionRules.sellable(new ItemStack(Items.IRON_INGOT)), "but not listed");
        assertTrue(AuctionRules.sellable(new ItemStack(DAGGER)));
    }

    @Test
    void shelvesSortTheBoardAndUnknownShelvesShowEverything() {
        assertEquals(MarketCategory.SUPPLIES, MarketCategory.of(new ItemStack(Items.BREAD)));
        assertEquals(MarketCategory.BLOCKS, MarketCategory.of(new ItemStack(Items.STONE)));
        assertEquals(MarketCategory.ARCANE, MarketCategory.of(new ItemStack(Items.ENCHANTED_BOOK)));
        assertEquals(MarketCategory.MATERIALS, MarketCategory.of(new ItemStack(Items.IRON_INGOT)));
        assertEquals(MarketCategory.WEAPONS, MarketCategory.of(new ItemStack(DAGGER)));
        // Ids below zero and past the last ordinal both fall back to ALL.
        assertEquals(MarketCategory.ALL, MarketCategory.byId(-1));
        assertEquals(MarketCategory.ALL, MarketCategory.byId(MarketCategory.values().length));
        assertEquals(MarketCategory.WEAPONS, MarketCategory.byId(MarketCategory.WEAPONS.ordinal()));
        assertTrue(MarketCategory.sellableShelves().contains(MarketCategory.WEAPONS));
        // ALL heads the list of sellable shelves.
        assertEquals(MarketCategory.ALL, MarketCategory.sellableShelves().get(0));

        ServerPlayer seller = Net.player("auctionShelfSeller");
        ServerPlayer viewer = Net.player("auctionShelfViewer");
        ModAttachments.get(seller).faction = "cow";
        ModAttachments.get(viewer).faction = "cow";
        Net.give(seller, new ItemStack(Items.EMERALD));
        Net.give(seller, new ItemStack(DAGGER));
        int slot = -1;
        for (int i = 0; i < 36; i++) if (seller.getInventory().getItem(i).is(DAGGER)) slot = i;
        Net.send(seller, new AuctionActionPayload(AuctionManager.ACT_POST, "", slot, 1,
                List.of(AuctionActionPayload.PriceReq.item("minecraft:emerald", 3, AuctionActionPayload.Extras.NONE)),
                false, false));
        String id = AuctionData.get(Net.host().server()).listings().stream()
                .filter(l -> l.seller().equals(seller.getUUID())).findFirst().orElseThrow().id().toString();
        for (MarketCategory shelf : List.of(MarketCategory.ALL, MarketCategory.WEAPONS, MarketCategory.ARMOUR)) {
            // The last argument selects the shelf by ordinal.
            Net.send(viewer, new com.renrito.exfilcraft.network.RequestAuctionDataPayload(0, "", 0, shelf.ordinal()));
            // Reads only the most recent board data payload the viewer received.
            boolean shown = Net.got(viewer, com.renrito.exfilcraft.network.AuctionDataPayload.class).getLast().rows()
                    .stream().anyMatch(r -> r.id().equals(id));
            // The dagger shows on ALL and WEAPONS but not on ARMOUR.
            assertEquals(shelf != MarketCategory.ARMOUR, shown, shelf.name());
        }
    }

    @Test
    void savedListingsKeepBidsAndPendingSalesAndReadTheOldSinglePrice() {
        long now = System.currentTimeMillis();
        // The price term carries a floor of 30 and a prior-work cap of 2, both flags are true, and
        // there are two bids and a pending sale with a fee of 1, so every part is present to
        // survive the round trip.
        AuctionData.Listing listing = new AuctionData.Listing(java.util.UUID.randomUUID(), java.util.UUID.randomUUID(), "Ann",
                new ItemStack(DAGGER), List.of(new PriceTerm(new ItemStack(Items.EMERALD, 7), 30, 2, 0)), true, true,
                now, now + 1000,
                List.of(new AuctionData.Bid(java.util.UUID.randomUUID(), java.util.UUID.randomUUID(), "Bo",
                        List.of(new ItemStack(Items.COAL, 3)), now),
                        new AuctionData.Bid(java.util.UUID.randomUUID(), java.util.UUID.randomUUID(), "Cy",
                        List.of(new ItemStack(Items.COAL, 2), new ItemStack(Items.IRON_INGOT, 1)), now)),
                java.util.Optional.of(new AuctionData.PendingSale(java.util.UUID.randomUUID(), "Di",
                        List.of(new ItemStack(Items.EMERALD, 7)), 1, now)));
        // Encodes to a Gson tree with JsonOps and parses it back through the same codec.
        com.google.gson.JsonElement json = AuctionData.Listing.CODEC.encodeStart(com.mojang.serialization.JsonOps.INSTANCE, listing)
                .getOrThrow();
        AuctionData.Listing back = AuctionData.Listing.CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE, json).getOrThrow();
        assertEquals(listing.id(), back.id());
        assertTrue(back.stack().is(DAGGER));
        assertEquals(7, back.price().get(0).count());
        assertEquals(30, back.price().get(0).minDurabilityPct());
        assertEquals(2, back.price().get(0).maxPriorWork());
        assertEquals(2, back.bids().size());
        assertEquals(3, back.bids().get(0).totalCount());
        // totalCount adds up every stack in escrow: 2 coal plus 1 iron ingot is 3.
        assertEquals(3, back.bids().get(1).totalCount(), "a mixed escrow keeps every stack");
        assertEquals(1, back.pending().orElseThrow().feePaid());
        assertTrue(back.sellerApproval() && back.offersEnabled());

        // A deep copy leaves the encoded tree untouched. The copy swaps the "prices" list for a
        // single "price" stack of 5 emeralds.
        com.google.gson.JsonObject legacy = json.getAsJsonObject().deepCopy();
        legacy.remove("prices");
        legacy.add("price", ItemStack.OPTIONAL_CODEC.encodeStart(com.mojang.serialization.JsonOps.INSTANCE,
                new ItemStack(Items.EMERALD, 5)).getOrThrow());
        AuctionData.Listing old = AuctionData.Listing.CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE, legacy).getOrThrow();
        // The single price is read as a one-term list with count 5.
        assertEquals(1, old.price().size());
        assertEquals(5, old.price().get(0).count());
    }
}
