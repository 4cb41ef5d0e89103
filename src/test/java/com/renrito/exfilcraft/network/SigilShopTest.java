/*
 * Buys with Rebirth Sigils through PlotPurchasePayload, whose integer picks the action and whose
 * string carries its argument. Each test starts a lobby player, sets its sigil balance on the
 * attachment, sends purchases and checks the balance, chat text and the resulting cosmetic slot or
 * inventory. The skin test depends on call order, because ownership persists between calls. Action
 * 61 buys or re-equips a piece, and 67 toggles it. Refusals are expected to leave the balance
 * untouched.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Rebirth Sigil purchases of the plot shop: armor skins (61, toggled with 67), minis (66), and Final Extraction (60). */
class SigilShopTest {

    @Test
    void anArmorSkinPieceIsPaidOnceThenShownOrHiddenForFree() {
        ServerPlayer p = Net.inLobby("sigilSkin");
        // Any registered skin serves, so the first one the iterator yields is used, with the chest
        // slot's price.
        ArmorSkins.Skin skin = ArmorSkins.all().iterator().next();
        EquipmentSlot slot = EquipmentSlot.CHEST;
        int cost = ArmorSkins.sigilCost(slot);
        // The argument takes the form "skinId:slotName", and the handler splits it on the colon.
        String arg = skin.id() + ":" + slot.getName();
        PlayerHomeData wallet = ModAttachments.get(p);
        // The player is one sigil short, so 61 is refused, the balance stays at cost - 1 and the
        // message quotes the full price.
        wallet.addSigils(cost - 1);
        Net.send(p, new PlotPurchasePayload(61, arg));
        assertEquals(cost - 1, ModAttachments.get(p).getSigilBalance());
        assertTrue(Net.said(p).contains("You need " + cost + " Rebirth Sigil"));
        // Toggling a piece that was never bought does not put it on.
        Net.send(p, new PlotPurchasePayload(67, arg));
        assertNull(ModAttachments.getArmorCosmetics(p).get(slot), "an unpaid skin cannot be shown");

        // The balance becomes (cost - 1) + (1 + cost) = 2 * cost, and the purchase takes one cost,
        // leaving cost; with cost 5 it goes 4, 10, 5.
        ModAttachments.get(p).addSigils(1 + cost);
        Net.send(p, new PlotPurchasePayload(61, arg));
        assertEquals(cost, ModAttachments.get(p).getSigilBalance());
        assertEquals(skin.id(), ModAttachments.getArmorCosmetics(p).get(slot));
        // For an owned, worn piece, 67 takes it off.
        Net.send(p, new PlotPurchasePayload(67, arg));
        assertNull(ModAttachments.getArmorCosmetics(p).get(slot));
        // Buying an owned piece again only equips it, so the balance stays at cost.
        Net.send(p, new PlotPurchasePayload(61, arg));
        assertEquals(cost, ModAttachments.get(p).getSigilBalance(), "owned pieces are put back on for free");
        assertEquals(skin.id(), ModAttachments.getArmorCosmetics(p).get(slot));
        // A slot name that matches no equipment slot costs nothing.
        Net.send(p, new PlotPurchasePayload(61, skin.id() + ":nowhere"));
        assertEquals(cost, ModAttachments.get(p).getSigilBalance());
    }

    @Test
    void aMiniCostsItsSigilsAndNeedsRoom() {
        ServerPlayer p = Net.inLobby("sigilMini");
        // The shop row gives both the sigil price and a supplier for the mini's item stack.
        com.renrito.exfilcraft.entity.mini.MiniCatalog.Shop mini = com.renrito.exfilcraft.entity.mini.MiniCatalog.shopRow("mini_mimic");
        ItemStack item = mini.stack().get();
        ModAttachments.get(p).addSigils(mini.cost());
        // Filling slots 0 to 35 with full stone stacks leaves no free slot for the mini.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(net.minecraft.world.item.Items.STONE, 64));
        Net.send(p, new PlotPurchasePayload(66, "mini_mimic"));
        assertEquals(mini.cost(), ModAttachments.get(p).getSigilBalance(), "no room, no charge");
        // Freeing one slot lets the same purchase go through, taking the whole balance and adding
        // one mini item.
        p.getInventory().setItem(0, ItemStack.EMPTY);
        Net.send(p, new PlotPurchasePayload(66, "mini_mimic"));
        assertEquals(0, ModAttachments.get(p).getSigilBalance());
        assertEquals(1, Net.count(p, item.getItem()));
        // With a zero balance the third try adds no second item and the refusal quotes the price.
        Net.send(p, new PlotPurchasePayload(66, "mini_mimic"));
        assertEquals(1, Net.count(p, item.getItem()));
        assertTrue(Net.said(p).contains("You need " + mini.cost() + " Rebirth Sigil"));
    }

    @Test
    void finalExtractionIsRefusedBelowTheMinimumScoreAndResetsNothing() {
        ServerPlayer p = Net.inLobby("sigilRebirth");
        // The refusal quotes the configured minimum score to one decimal; the unchanged 7 levels
        // and zero sigils show nothing was reset or paid.
        p.giveExperienceLevels(7);
        Net.send(p, new PlotPurchasePayload(60, ""));
        assertTrue(Net.said(p).contains(String.format("need %.1f.",
                com.renrito.exfilcraft.config.ExfilCraftConfig.REBIRTH_MIN_SCORE.get())));
        assertEquals(7, p.experienceLevel);
        assertEquals(0, ModAttachments.get(p).getSigilBalance());
    }
}
