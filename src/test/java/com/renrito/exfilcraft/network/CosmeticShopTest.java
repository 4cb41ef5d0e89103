/*
 * Exercises the plot shop's cosmetic actions as a lobby player, sending each PlotPurchasePayload
 * through Net.send so it is encoded, decoded and handled as a client's would be. Each test sets
 * the sigil balance on the player's attachment directly, then checks the new balance, the last
 * chat message and the items in the inventory.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrito.exfilcraft.item.CosmeticBanners;
import com.renrito.exfilcraft.item.CosmeticCapes;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Shop actions 75 (cosmetic cape) and 76 (its banner), paid in Rebirth Sigils. */
class CosmeticShopTest {

    /**
     * Reads the balance from the same attachment the tests write with setSigilBalance, so a
     * purchase shows up as the gap between the two values.
     */
    private static long sigils(ServerPlayer p) {
        return ModAttachments.get(p).getSigilBalance();
    }

    @Test
    void aCapeCostsItsSigilsAndUnsoldOrHiddenCapesAreNotForSale() {
        ServerPlayer p = Net.inLobby("cosmeticCape");
        CosmeticCapes.Cape stars = CosmeticCapes.STARS;
        // One sigil below the price, so the purchase must be refused with a message that names the
        // full price and must give no cape.
        ModAttachments.get(p).setSigilBalance(stars.sigilCost() - 1);
        Net.send(p, new PlotPurchasePayload(75, stars.id()));
        assertEquals("You need " + stars.sigilCost() + " Rebirth Sigils.", p.getReceivedMessages().getLast().getString());
        assertEquals(0, Net.count(p, CosmeticCapes.itemFor(stars)));

        // Giving the price plus 100 means exactly 100 remain after one purchase, which proves the
        // deduction equals sigilCost.
        ModAttachments.get(p).setSigilBalance(stars.sigilCost() + 100);
        Net.send(p, new PlotPurchasePayload(75, stars.id()));
        assertEquals(1, Net.count(p, CosmeticCapes.itemFor(stars)));
        assertEquals(100, sigils(p));
        // Going by the test's name, these two ids stand for capes that are unsold or hidden, and
        // the third id is unknown; a balance still at 100 proves that none of the three was
        // charged.
        Net.send(p, new PlotPurchasePayload(75, CosmeticCapes.MASTER_CARTOGRAPHER.id()));
        Net.send(p, new PlotPurchasePayload(75, CosmeticCapes.KL_FLOWER.id()));
        Net.send(p, new PlotPurchasePayload(75, "no_such_cape"));
        assertEquals(100, sigils(p), "nothing else was sold");
        assertEquals(0, Net.count(p, CosmeticCapes.itemFor(CosmeticCapes.MASTER_CARTOGRAPHER)));
    }

    @Test
    void aCapesBannerCostsOneSigil() {
        ServerPlayer p = Net.inLobby("cosmeticBanner");
        Net.send(p, new PlotPurchasePayload(76, CosmeticCapes.SWORDS.id()));
        // The player has no balance set yet, so the purchase is refused; the message uses the
        // singular "Sigil" because the price is one.
        assertEquals("You need 1 Rebirth Sigil.", p.getReceivedMessages().getLast().getString());
        ModAttachments.get(p).setSigilBalance(3);
        Net.send(p, new PlotPurchasePayload(76, CosmeticCapes.SWORDS.id()));
        // The test's name puts SIGIL_COST at one, so 2 of the 3 sigils should remain.
        assertEquals(3 - CosmeticBanners.SIGIL_COST, sigils(p));
        int banners = 0;
        // Banners are matched by mapping each stack back to its cape rather than by item type, so
        // only banners tied to SWORDS count, summed over stack sizes across every slot.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (CosmeticBanners.capeOfItem(s) == CosmeticCapes.SWORDS) banners += s.getCount();
        }
        assertEquals(1, banners);
    }
}
