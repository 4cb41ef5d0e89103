/*
 * Checks action 5, the home plot re-roll. Plot 0's origin is packed into one long and compared
 * before and after the request. Edit counts raised through incPlotEdits move the plot between the
 * free case and the paid one. Levels are given one short of the built cost and then exactly at it.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Shop action 5: re-rolling a home plot is free while barely touched and costs levels once built on. */
class PlotRerollTest {

    /**
     * Shifts X into the high 32 bits and masks Z into the low 32, so a move along either axis
     * changes the value. The mask keeps a negative Z from sign-extending over X.
     */
    private static long origin(ServerPlayer p) {
        var d = ModAttachments.get(p);
        return ((long) d.plotOriginX(0) << 32) ^ (d.plotOriginZ(0) & 0xffffffffL);
    }

    @Test
    void aBuiltPlotCostsLevelsToRerollAndABarelyTouchedOneIsFree() {
        ServerPlayer p = Net.player("rerollBuilt");
        assertTrue(ModDimensions.isHomeLevel(p.level().dimension()));
        int cost = ExfilCraftConfig.HOME_REROLL_BUILT_COST.get();
        // Two edits make the plot count as built, so the re-roll below costs levels.
        ModAttachments.get(p).incPlotEdits(0);
        ModAttachments.get(p).incPlotEdits(0);
        long site = origin(p);
        p.giveExperienceLevels(cost - 1);
        Net.send(p, new PlotPurchasePayload(5, ""));
        assertEquals("You need " + cost + " levels to re-roll this plot.", p.getReceivedMessages().getLast().getString());
        assertEquals(cost - 1, p.experienceLevel);
        assertEquals(site, origin(p));

        p.giveExperienceLevels(1);
        Net.send(p, new PlotPurchasePayload(5, ""));
        assertEquals(0, p.experienceLevel);
        assertNotEquals(site, origin(p), "a fresh site");
        assertEquals(0, ModAttachments.get(p).plotEdits(0), "the new site starts untouched");

        // After the re-roll the edit count is back to 0. One edit stays under the built threshold,
        // so this re-roll goes through with 0 levels.
        site = origin(p);
        ModAttachments.get(p).incPlotEdits(0);
        Net.send(p, new PlotPurchasePayload(5, ""));
        assertNotEquals(site, origin(p), "one edit still re-rolls for free");
        assertEquals(0, p.experienceLevel);
    }
}
