/*
 * Posts a golden hatchet through the auction action packet and checks the price terms stored on
 * the resulting listing. Each test makes a rabbit-faction seller holding five emeralds. Every post
 * first gives a fresh hatchet, and results are read back only from listings whose seller UUID
 * matches. The first test checks that a zero-count emerald term is dropped and that a copy term
 * takes the named gold stack at count 3 while the seller keeps all nine ingots. The second checks
 * that an impossible banner demand refuses the whole post, whether it stands first or second in
 * the price.
 */
package com.renrito.exfilcraft.auction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.network.AuctionActionPayload.Extras;
import com.renrito.exfilcraft.network.AuctionActionPayload.PriceReq;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The asked price of a new listing: empty terms dropped, a copy of an own stack, and demands that cannot be met. */
class AuctionPostingTest {
    /**
     * Static fields initialise in textual order, so the host is started here before HATCHET is
     * looked up in the item registry.
     */
    private static final MinecraftServer SERVER = Net.host().server();
    private static final Item HATCHET = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("exfilcraft", "golden_hatchet"));

    /**
     * The five emeralds given here are what the refusal test later expects to find untouched.
     */
    private static ServerPlayer seller(String name) {
        ServerPlayer p = Net.player(name);
        ModAttachments.get(p).faction = "rabbit";
        Net.give(p, new ItemStack(Items.EMERALD, 5));
        return p;
    }

    /**
     * Scans the whole container and returns the first slot holding the item, or -1 when none does.
     */
    private static int slotOf(ServerPlayer p, Item item) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) if (p.getInventory().getItem(i).is(item)) return i;
        return -1;
    }

    /**
     * Keeps only this player's listings, so listings posted by other tests in the shared auction
     * data are ignored.
     */
    private static List<AuctionData.Listing> listings(ServerPlayer p) {
        return AuctionData.get(SERVER).listings().stream().filter(l -> l.seller().equals(p.getUUID())).toList();
    }

    /**
     * Each call gives a new hatchet, so after two refused posts the seller holds two.
     */
    private static void post(ServerPlayer p, List<PriceReq> prices) {
        Net.give(p, new ItemStack(HATCHET));
        Net.send(p, new AuctionActionPayload(AuctionManager.ACT_POST, "", slotOf(p, HATCHET), 1, prices, false, false));
    }

    @Test
    void anEmptyTermIsDroppedAndAnOwnStackIsCopiedAsItStands() {
        ServerPlayer p = seller("aucPostTerms");
        ItemStack named = new ItemStack(Items.GOLD_INGOT, 9);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Heirloom"));
        Net.give(p, named);
        // The emerald term asks for 0 and the copy term points at the gold slot with count 3.
        post(p, List.of(PriceReq.item("minecraft:emerald", 0, Extras.NONE), PriceReq.copyOf(slotOf(p, Items.GOLD_INGOT), 3)));
        List<PriceTerm> price = listings(p).get(0).price();
        // Only the copy term survives, because the zero-count emerald term was dropped.
        assertEquals(1, price.size());
        // The template takes the requested count of 3, not the 9 in the stack it was copied from.
        assertEquals(3, price.get(0).template().getCount());
        assertEquals("Heirloom", price.get(0).template().getHoverName().getString());
        assertEquals(9, Net.count(p, Items.GOLD_INGOT), "the copied stack stays with the seller");
    }

    @Test
    void aDemandThatCannotBeMetIsRefusedWhereverItStandsInThePrice() {
        ServerPlayer p = seller("aucPostBadBanner");
        // Here the bad banner is the only term in the price.
        post(p, List.of(PriceReq.item("minecraft:white_banner", 1, Extras.banner("no_such_cape"))));
        assertEquals("That banner does not exist on this server.", p.getReceivedMessages().getLast().getString());
        // Here it follows a zero-count term that would itself be dropped, and the post is still
        // refused.
        post(p, List.of(PriceReq.item("minecraft:emerald", 0, Extras.NONE),
                PriceReq.item("minecraft:white_banner", 1, Extras.banner("no_such_cape"))));
        assertEquals("That banner does not exist on this server.", p.getReceivedMessages().getLast().getString());
        // After both refusals there is no listing; the two hatchets come from the two calls to
        // post.
        assertTrue(listings(p).isEmpty());
        assertEquals(2, Net.count(p, HATCHET), "the goods stay with the seller");
        assertEquals(5, Net.count(p, Items.EMERALD), "and no fee is taken");
    }
}
