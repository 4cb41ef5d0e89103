/*
 * Checks, against a running server's registries, that FactionBanners builds stacks carrying the
 * faction banner patterns loaded from data. A base WOLF banner must have the wolf pattern in gray
 * as its first layer and map back to WOLF. A SQUID banner at the highest cape tier must name the
 * tier-suffixed pattern.
 */
package com.renrito.exfilcraft.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.renrito.exfilcraft.example.Host;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import org.junit.jupiter.api.Test;

/** The banner patterns in data/exfilcraft/banner_pattern reach the registry, so faction banners are built. */
class FactionBannersDataTest {

    @Test
    void factionBannersCarryTheirDataPattern() {
        HolderLookup.Provider ra = Host.shared().server().registryAccess();
        ItemStack base = FactionBanners.create(Faction.WOLF, ra);
        // A null stack means the pattern key could not be found, which is why the message names
        // the missing key.
        assertNotNull(base, "no exfilcraft:wolf banner pattern");
        BannerPatternLayers.Layer layer = base.get(DataComponents.BANNER_PATTERNS).layers().get(0);
        assertEquals("exfilcraft:wolf", layer.pattern().unwrapKey().orElseThrow().identifier().toString());
        assertEquals(DyeColor.GRAY, layer.color());
        assertEquals(Faction.WOLF, FactionBanners.factionOfItem(base));

        // The tier passed is CapeTiers.count(), the top tier, so with three tiers the expected key
        // would be exfilcraft:squid_3.
        ItemStack top = FactionBanners.create(Faction.SQUID, CapeTiers.count(), ra);
        assertNotNull(top, "no exfilcraft:squid_" + CapeTiers.count() + " banner pattern");
        assertEquals("exfilcraft:squid_" + CapeTiers.count(), top.get(DataComponents.BANNER_PATTERNS).layers().get(0)
                .pattern().unwrapKey().orElseThrow().identifier().toString());
    }
}
