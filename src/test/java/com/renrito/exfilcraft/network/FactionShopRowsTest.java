/*
 * Builds the faction view of the plot shop by calling sendFactionShopData directly and reading
 * back the last PlotShopDataPayload the player received. The tests then sort its offers by action
 * number to check which rows appear for outsiders and for members, and how each row's price, arg,
 * affordability and reason are set from the player's emeralds, levels, switch count and
 * contributed points.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.faction.CapeTiers;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The faction view of the plot shop (SPH.sendFactionShopData): join rows for outsiders, members' own rows. */
class FactionShopRowsTest {

    /**
     * Each call builds a new payload and returns that payload's offers, so a test must call it
     * again after changing the player's state to see updated rows.
     */
    private static List<PlotShopDataPayload.Offer> rows(ServerPlayer p) {
        ServerPayloadHandlers.sendFactionShopData(p);
        PlotShopDataPayload data = Net.got(p, PlotShopDataPayload.class).getLast();
        assertTrue(data.factionOnly());
        return data.offers();
    }

    /**
     * Filtering keeps the payload's order, which the later checks rely on when they compare lists
     * and pick rows by index.
     */
    private static List<PlotShopDataPayload.Offer> of(List<PlotShopDataPayload.Offer> rows, int action) {
        return rows.stream().filter(o -> o.action() == action).toList();
    }

    @Test
    void outsidersSeeOneJoinRowPerFactionPricedInEmeralds() {
        ServerPlayer p = Net.inLobby("factionRowsOut");
        // 31 emeralds is one short of the 32 the join costs in FactionShopTest, so every join row
        // is disabled for emeralds.
        Net.give(p, new ItemStack(Items.EMERALD, 31));
        List<PlotShopDataPayload.Offer> rows = rows(p);
        assertEquals(Faction.values().length, of(rows, 23).size());
        assertTrue(of(rows, 23).stream().allMatch(o -> o.disabled() && o.reason().equals("Not enough emeralds")));
        assertTrue(of(rows, 26).isEmpty() && of(rows, 24).isEmpty(), "no member rows");
        // The 32nd emerald makes every join row affordable once the rows are rebuilt.
        Net.give(p, new ItemStack(Items.EMERALD, 1));
        assertTrue(of(rows(p), 23).stream().allMatch(PlotShopDataPayload.Offer::affordable));
    }

    @Test
    void membersSeeTheirDonationSwitchAndPointGatedCapeRows() {
        ServerPlayer p = Net.inLobby("factionRowsIn");
        ModAttachments.get(p).faction = "squid";
        // Two earlier switches make the next switch cost 50 levels, which fits the step seen in
        // FactionShopTest: 30 for the first switch, 40 for the second, 50 for the third.
        ModAttachments.get(p).factionSwitches = 2;
        // 25 levels covers the 10- and 20-level donation tiers but not the 30 or 50, which matches
        // the expected true, true, false, false.
        p.giveExperienceLevels(25);
        // Points equal to exactly the tier-1 threshold unlock the tier-1 cape and leave tier 2
        // locked.
        FactionPoints.add(Net.host().server(), Faction.SQUID, CapeTiers.thresholdFor(1), p);
        List<PlotShopDataPayload.Offer> rows = rows(p);
        assertTrue(of(rows, 23).isEmpty());
        assertEquals(List.of("10", "20", "30", "50"), of(rows, 26).stream().map(PlotShopDataPayload.Offer::arg).toList());
        assertEquals(List.of(true, true, false, false), of(rows, 26).stream().map(PlotShopDataPayload.Offer::affordable).toList());
        assertEquals(List.of("8", "16", "32", "64"), of(rows, 45).stream().map(PlotShopDataPayload.Offer::arg).toList(),
                "the emerald tiers are offered beside the level tiers");
        // The player holds no emeralds, so every emerald donation row gives the emerald reason.
        assertTrue(of(rows, 45).stream().allMatch(o -> o.reason().equals("Not enough emeralds")));

        List<PlotShopDataPayload.Offer> switches = of(rows, 24);
        // Every other faction gets one switch row and the player's own faction gets none, hence
        // the count of values minus one.
        assertEquals(Faction.values().length - 1, switches.size());
        assertTrue(switches.stream().noneMatch(o -> o.arg().equals("squid")));
        assertTrue(switches.stream().allMatch(o -> o.costLevels() == 50 && o.reason().equals("Not enough levels")));

        // The indices assume cape rows are listed by tier from 0. Tier 1 passes the points gate,
        // so its reason falls back to emeralds, while tier 2 is still blocked on contributions.
        List<PlotShopDataPayload.Offer> capes = of(rows, 38);
        assertEquals("Not enough emeralds", capes.get(1).reason(), "tier I is earned");
        assertEquals("Not enough faction contributions", capes.get(2).reason());
    }
}
