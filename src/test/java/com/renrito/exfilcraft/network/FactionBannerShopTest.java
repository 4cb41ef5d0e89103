/*
 * Covers three plot-shop actions for faction members in the lobby: the plain faction banner,
 * tiered banners gated on the player's contributed faction points, and the trade-in of ominous
 * (pillager) banners for XP bottles and faction score. The tests work through Net.send and then
 * read back emerald counts, banner pattern ids, chat messages and the server-wide
 * FactionScoreData.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBanners;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.faction.FactionScoreData;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Plot-shop faction banners (25 plain, 79 tiered) and the Ominous banner trade-in (28). */
class FactionBannerShopTest {

    /**
     * Counts a stack only when its first pattern layer has the id "exfilcraft:" + patternId.
     * Stacks without the component or with no layers are skipped, and a pattern without a registry
     * key counts as no match; the count sums stack sizes.
     */
    private static int banners(ServerPlayer p, String patternId) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            var layers = p.getInventory().getItem(i).get(DataComponents.BANNER_PATTERNS);
            if (layers != null && !layers.layers().isEmpty() && layers.layers().get(0).pattern().unwrapKey()
                    .map(k -> k.identifier().toString().equals("exfilcraft:" + patternId)).orElse(false)) {
                n += p.getInventory().getItem(i).getCount();
            }
        }
        return n;
    }

    @Test
    void thePlainBannerCostsAnEmeraldAndTierBannersNeedContributedPoints() {
        ServerPlayer p = Net.inLobby("bannerShop");
        // Membership is set by writing the faction id straight into the attachment, which skips
        // the joining fee.
        ModAttachments.get(p).faction = "cow";
        Net.give(p, new ItemStack(Items.EMERALD, 4));
        // The arg is empty and 4 emeralds drop to 3, so the plain banner costs one emerald and
        // carries the faction's tier-0 pattern.
        Net.send(p, new PlotPurchasePayload(25, ""));
        assertEquals(3, Net.count(p, Items.EMERALD));
        assertEquals(1, banners(p, FactionBanners.patternId(Faction.COW, 0)));

        // With no contribution yet, the refusal reports progress as 0/100 and takes no emeralds.
        Net.send(p, new PlotPurchasePayload(79, "1"));
        assertTrue(Net.said(p).contains("Contribute 100 faction points first (0/100)."), Net.said(p));
        assertEquals(3, Net.count(p, Items.EMERALD));
        // Passing the player credits the 100 points to them, which meets the 100 named in the
        // refusal.
        FactionPoints.add(Net.host().server(), Faction.COW, 100, p);
        Net.send(p, new PlotPurchasePayload(79, "1"));
        // The count goes from 3 to 1, so a tier-1 banner costs two emeralds.
        assertEquals(1, Net.count(p, Items.EMERALD), "tier 1 costs two");
        assertEquals(1, banners(p, FactionBanners.patternId(Faction.COW, 1)));
        // One emerald is left, so the purchase is refused and neither the banner count nor the
        // emeralds change.
        Net.send(p, new PlotPurchasePayload(79, "1"));
        assertEquals(1, banners(p, FactionBanners.patternId(Faction.COW, 1)), "one emerald is not enough");
        assertEquals(1, Net.count(p, Items.EMERALD));

        // This player never has a faction set, so buying the plain banner must leave both emeralds
        // untouched.
        ServerPlayer loner = Net.inLobby("bannerShopLoner");
        Net.give(loner, new ItemStack(Items.EMERALD, 2));
        Net.send(loner, new PlotPurchasePayload(25, ""));
        assertEquals(2, Net.count(loner, Items.EMERALD), "no faction, no banner");
    }

    @Test
    void ominousBannersTradeForABottleAndAPointEach() {
        ServerPlayer p = Net.inLobby("ominousTrade");
        ModAttachments.get(p).faction = "chicken";
        // Net.host() hands every test the same server, so the chicken score may already hold
        // points; the check is made relative to this starting value.
        long score = FactionScoreData.get(Net.host().server()).scoreOf(Faction.CHICKEN);
        ItemStack omen = Raid.getOminousBannerInstance(p.level().registryAccess().lookupOrThrow(Registries.BANNER_PATTERN));
        // The ominous banners sit in two stacks of 1 and 2, so the trade has to sum over slots to
        // reach 3 bottles and 3 points.
        Net.give(p, omen.copyWithCount(1));
        Net.give(p, omen.copyWithCount(2));
        // A plain white banner lacks the ominous pattern and must survive the trade.
        Net.give(p, new ItemStack(Items.WHITE_BANNER));
        Net.send(p, new PlotPurchasePayload(28, ""));
        assertEquals(3, Net.count(p, Items.EXPERIENCE_BOTTLE));
        assertEquals(1, Net.count(p, Items.WHITE_BANNER), "a plain banner is kept");
        assertEquals(score + 3, FactionScoreData.get(Net.host().server()).scoreOf(Faction.CHICKEN));
        assertEquals("Traded 3 pillager banners for 3 XP bottles and 3 faction points.",
                p.getReceivedMessages().getLast().getString());
        // With no ominous banners left, a second trade only sends the refusal and gives no more
        // bottles.
        Net.send(p, new PlotPurchasePayload(28, ""));
        assertEquals("You have no pillager banners to trade.", p.getReceivedMessages().getLast().getString());
        assertEquals(3, Net.count(p, Items.EXPERIENCE_BOTTLE));
    }
}
