/*
 * Checks what each plot-shop action charges and hands over when sent as a PlotPurchasePayload.
 * Most tests start in the lobby and sit one unit short of a price, confirm nothing moved, then top
 * up and check the exact remainder. Purchases that can only happen once, such as pocket slots,
 * daily deals, starter items and the cartographer gift, are sent twice to show the second request
 * is refused.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.quest.QuestUnlocks;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.shop.DailyDeals;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** PlotPurchasePayload: what each plot-shop action costs and hands over. */
class PlotShopPurchaseTest {

    /**
     * Hands out emeralds in stacks of at most 64; for example, 130 becomes 64, 64 and 2.
     */
    private static void emeralds(ServerPlayer p, int n) {
        for (int left = n; left > 0; left -= 64) Net.give(p, new ItemStack(Items.EMERALD, Math.min(64, left)));
    }

    @Test
    void tradesOnlyAtHomeOrInTheOutpost() {
        ServerPlayer p = Net.player("shopOnOverworld");
        // The overworld is neither home nor the Outpost, so even with 100 levels the pocket slot
        // is not bought and no level is spent.
        p.teleportTo(Net.host().server().overworld(), 0.5, 64, 0.5, java.util.Set.of(), 0, 0, true);
        p.giveExperienceLevels(100);
        Net.send(p, new PlotPurchasePayload(6, ""));
        assertEquals(100, p.experienceLevel);
        assertFalse(ModAttachments.getPocket(p).slotABought);
        assertTrue(Net.said(p).contains("You can only trade at home or in the Outpost."));
    }

    @Test
    void safePocketSlotsEachChargeTheirOwnLevelsOnce() {
        ServerPlayer p = Net.inLobby("shopPocket");
        int first = ExfilCraftConfig.SAFE_POCKET_UNLOCK_COST.get();
        int second = ExfilCraftConfig.SAFE_POCKET_SECOND_UNLOCK_COST.get();
        // One level short of the first slot's price. Adding 1 + second later leaves exactly second
        // after paying for slot A, which then pays for slot B down to 0.
        p.giveExperienceLevels(first - 1);
        Net.send(p, new PlotPurchasePayload(6, ""));
        assertFalse(ModAttachments.getPocket(p).slotABought);
        assertEquals(first - 1, p.experienceLevel);
        assertTrue(Net.said(p).contains("You need " + first + " levels."));

        p.giveExperienceLevels(1 + second);
        Net.send(p, new PlotPurchasePayload(6, ""));
        assertTrue(ModAttachments.getPocket(p).slotABought);
        assertEquals(second, p.experienceLevel);
        Net.send(p, new PlotPurchasePayload(6, ""));
        assertEquals(second, p.experienceLevel, "a bought slot is not charged again");
        // Action 11 buys the second slot.
        Net.send(p, new PlotPurchasePayload(11, ""));
        assertTrue(ModAttachments.getPocket(p).slotBBought);
        assertEquals(0, p.experienceLevel);
    }

    @Test
    void contractCostsItsEmeraldsAndIsBoundToTheBuyer() {
        ServerPlayer p = Net.inLobby("shopContract");
        Contract c = Contract.FACTION_1;
        // One emerald short: no contract is given and no emeralds are taken.
        emeralds(p, c.emeraldCost() - 1);
        Net.send(p, new PlotPurchasePayload(46, c.name()));
        assertEquals(c.emeraldCost() - 1, Net.count(p, Items.EMERALD));
        assertEquals(0, Net.count(p, ModItems.contractItem(c)));

        emeralds(p, 1);
        // An unknown contract name charges nothing, even with the full price in hand.
        Net.send(p, new PlotPurchasePayload(46, "NO_SUCH_CONTRACT"));
        assertEquals(c.emeraldCost(), Net.count(p, Items.EMERALD));
        Net.send(p, new PlotPurchasePayload(46, c.name()));
        assertEquals(0, Net.count(p, Items.EMERALD));
        assertEquals(1, Net.count(p, ModItems.contractItem(c)));
        // Every contract stack in the inventory must be bound to the buyer's UUID.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.is(ModItems.contractItem(c))) assertEquals(p.getUUID(), Contract.ownerOf(s));
        }
    }

    @Test
    void dailyDealSellsEachTierOncePerDay() {
        ServerPlayer p = Net.inLobby("shopDailyDeal");
        // Gets today's deal for tier 0 and gives twice its cost. A second purchase could therefore
        // be paid for, so its refusal comes from the once-a-day rule, not from the price.
        DailyDeals.Deal deal = DailyDeals.deal(Net.host().server(), 0);
        emeralds(p, deal.cost() * 2);
        Net.send(p, new PlotPurchasePayload(13, ""));
        assertEquals(deal.cost(), Net.count(p, Items.EMERALD));
        // The count covers every item of that kind in the inventory, so the check only asks for at
        // least the deal's amount.
        assertTrue(Net.count(p, deal.stack().getItem()) >= deal.stack().getCount());
        Net.send(p, new PlotPurchasePayload(13, ""));
        assertEquals(deal.cost(), Net.count(p, Items.EMERALD));
        assertTrue(Net.said(p).contains("You already bought that deal today."));
    }

    @Test
    void catalogChargesLevelsAndStarterItemsSellOut() {
        ServerPlayer p = Net.inLobby("shopCatalog");
        // With 4 levels, the 5-level iron sword is refused. The fifth level makes it affordable
        // and spends the player down to 0.
        p.giveExperienceLevels(4);
        Net.send(p, new PlotPurchasePayload(7, "minecraft:iron_sword"));
        assertEquals(0, Net.count(p, Items.IRON_SWORD));
        assertTrue(Net.said(p).contains("You need 5 levels."));
        p.giveExperienceLevels(1);
        Net.send(p, new PlotPurchasePayload(7, "minecraft:iron_sword"));
        assertEquals(1, Net.count(p, Items.IRON_SWORD));
        assertEquals(0, p.experienceLevel);

        // Bread is a free starter entry that gives 8. A second request is refused as sold out and
        // the count stays 8.
        Net.send(p, new PlotPurchasePayload(7, "minecraft:bread"));
        assertEquals(8, Net.count(p, Items.BREAD), "the free starter kit entry");
        Net.send(p, new PlotPurchasePayload(7, "minecraft:bread"));
        assertEquals(8, Net.count(p, Items.BREAD));
        assertTrue(Net.said(p).contains("Sold out."));
    }

    @Test
    void guidesAreFreeAndTheCartographerGiftNeedsItsFlagOnce() {
        ServerPlayer p = Net.inLobby("shopGifts");
        // Books are counted first, and actions 9 and 69 must each add one.
        int books = Net.count(p, Items.WRITTEN_BOOK);
        Net.send(p, new PlotPurchasePayload(9, ""));
        Net.send(p, new PlotPurchasePayload(69, ""));
        assertEquals(books + 2, Net.count(p, Items.WRITTEN_BOOK));

        // Action 37 needs the cartographer_favor unlock. After the unlock it is sent twice, yet
        // only one raid map arrives, and the claimed flag is set.
        Net.send(p, new PlotPurchasePayload(37, ""));
        assertEquals(0, Net.count(p, ModItems.RAID_MAP.get()), "no favour, no gift");
        QuestUnlocks.set(p, "exfilcraft:cartographer_favor");
        Net.send(p, new PlotPurchasePayload(37, ""));
        Net.send(p, new PlotPurchasePayload(37, ""));
        assertEquals(1, Net.count(p, ModItems.RAID_MAP.get()));
        assertTrue(QuestUnlocks.has(p, "exfilcraft:cartographer_gift_claimed"));
    }
}
