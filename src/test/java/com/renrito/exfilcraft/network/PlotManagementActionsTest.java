/*
 * Drives the plot-management actions through PlotPurchasePayload. Its first field picks the
 * action, and its string argument carries a plot index, a name or ids. Each test makes a fresh
 * player, gives experience levels, sends actions, and then checks plot count, levels, last visited
 * plot, home index, plot names or resident state, along with the chat lines sent back.
 * residentAtHome moves the owner onto plot 0 and puts a configured villager there, which the
 * summon and squad tests rely on.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.squad.ResidentSquad;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Plot shop actions 19, 20, 21, 39, 65 and 70: the owner's plots, their names, the home plot and residents. */
class PlotManagementActionsTest {

    /**
     * Teleports the owner to plot 0's origin before spawning, so "this plot" for the later actions
     * is plot 0. The villager is configured with that plot's origin and size and placed two blocks
     * east at the same height.
     */
    private static PlotVillagerEntity residentAtHome(ServerPlayer owner) {
        ServerLevel home = (ServerLevel) owner.level();
        PlayerHomeData data = ModAttachments.get(owner);
        int ox = data.plotOriginX(0), oz = data.plotOriginZ(0);
        owner.teleportTo(home, ox + 0.5, 80, oz + 0.5, Set.of(), 0, 0, true);
        PlotVillagerEntity pv = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        PlotResidents.configureResident(pv, ox, oz, data.plotSizeAt(0));
        pv.setPos(ox + 2.5, 80, oz + 0.5);
        home.addFreshEntity(pv);
        return pv;
    }

    @Test
    void anExtraPlotCostsEscalatingLevelsAndTravelGoesBetweenPlots() {
        ServerPlayer p = Net.player("plotBuyExtra");
        int cost = ExfilCraftConfig.PLOT_PURCHASE_BASE_COST.get();
        // One level short of the base cost: action 20 is refused, the plot count stays 1 and no
        // levels are taken.
        p.giveExperienceLevels(cost - 1);
        Net.send(p, new PlotPurchasePayload(20, ""));
        assertEquals(1, ModAttachments.get(p).plotCount());
        assertEquals(cost - 1, p.experienceLevel);
        assertTrue(Net.said(p).contains("Need " + cost + " levels for a new plot."));

        // Reaching exactly the base cost buys Plot 2 (index 1). It spends every level and moves
        // lastVisitedPlot to the new plot.
        p.giveExperienceLevels(1);
        Net.send(p, new PlotPurchasePayload(20, ""));
        PlayerHomeData data = ModAttachments.get(p);
        assertEquals(2, data.plotCount());
        assertEquals(0, p.experienceLevel);
        assertEquals(1, data.lastVisitedPlot);
        assertTrue(Net.said(p).contains("New plot ready! (Plot 2)"));

        // Action 19 reads its argument as a plot index. A non-number and index 7, which does not
        // exist with two plots, both leave lastVisitedPlot at 1.
        Net.send(p, new PlotPurchasePayload(19, "not a number"));
        Net.send(p, new PlotPurchasePayload(19, "7"));
        assertEquals(1, ModAttachments.get(p).lastVisitedPlot, "bad or unknown indexes go nowhere");
        Net.send(p, new PlotPurchasePayload(19, "0"));
        assertEquals(0, ModAttachments.get(p).lastVisitedPlot);
        // Travelling to index 0 really moves the player: their block position falls inside plot 0.
        assertEquals(0, data.plotIndexContaining(p.blockPosition().getX(), p.blockPosition().getZ()));
    }

    @Test
    void theHomePlotMovesToTheCurrentPlotForItsLevels() {
        ServerPlayer p = Net.player("plotAssignHome");
        int cost = ExfilCraftConfig.PLOT_HOME_ASSIGN_COST.get();
        // With 100 levels, assigning home while still on plot 0, which is already home, costs
        // nothing.
        p.giveExperienceLevels(100);
        Net.send(p, new PlotPurchasePayload(39, ""));
        assertEquals(100, p.experienceLevel);
        assertTrue(Net.said(p).contains("This is already your home plot."));

        // Buying a second plot makes it the current plot. left records the levels after that
        // purchase, so only the home fee is measured.
        Net.send(p, new PlotPurchasePayload(20, ""));
        int left = p.experienceLevel;
        Net.send(p, new PlotPurchasePayload(39, ""));
        assertEquals(1, ModAttachments.get(p).homeIndex());
        assertEquals(left - cost, p.experienceLevel);
        assertTrue(Net.said(p).contains("Home plot set to Plot 2"));
    }

    @Test
    void onlyTheOwnerNamesThePlotForALevelAndLongNamesAreCut() {
        ServerPlayer p = Net.player("plotNamer");
        // The owner starts with no levels, so the first naming attempt is refused with the
        // configured price.
        Net.send(p, new PlotPurchasePayload(21, "Orchard"));
        assertTrue(Net.said(p).contains("Need " + ExfilCraftConfig.PLOT_NAME_COST.get() + " levels to name a plot."));

        ServerPlayer visitor = Net.player("plotNameVisitor");
        visitor.giveExperienceLevels(10);
        // The visitor stands on the owner's plot with 10 levels. The naming attempt is ignored and
        // nothing is charged.
        visitor.teleportTo(p.level(), p.getX(), p.getY(), p.getZ(), Set.of(), 0, 0, true);
        Net.send(visitor, new PlotPurchasePayload(21, "Taken"));
        assertEquals(10, visitor.experienceLevel);

        // With 1 level, the name is trimmed and cut to 32 characters: two spaces, 40 x's and two
        // spaces become 32 x's, and the level drops to 0.
        p.giveExperienceLevels(1);
        String longName = "  " + "x".repeat(40) + "  ";
        Net.send(p, new PlotPurchasePayload(21, longName));
        assertEquals("x".repeat(32), ModAttachments.get(p).plotName(0));
        assertEquals(0, p.experienceLevel);
    }

    @Test
    void aResidentOfThisPlotIsSummonedAndOthersAreRefused() {
        ServerPlayer p = Net.player("plotSummon");
        PlotVillagerEntity pv = residentAtHome(p);
        // A random UUID matches no resident of this plot, so it is refused and the villager has no
        // summoner.
        Net.send(p, new PlotPurchasePayload(70, UUID.randomUUID().toString()));
        assertTrue(Net.said(p).contains("That resident is not on this plot."));
        assertNull(pv.summoner(p.level().getGameTime()));

        Net.send(p, new PlotPurchasePayload(70, pv.getUUID().toString()));
        assertEquals(p.getUUID(), pv.summoner(p.level().getGameTime()));
        // The summon still holds 599 ticks later, so it lasts at least that long.
        assertEquals(p.getUUID(), pv.summoner(p.level().getGameTime() + 599));
        assertTrue(Net.said(p).contains("is on their way."));
    }

    @Test
    void onlyTheOwnerOrALeaderTakesAResidentOutOfTheSquad() {
        ServerPlayer owner = Net.player("plotResidentOwner");
        PlotVillagerEntity pv = residentAtHome(owner);
        assertTrue(ResidentSquad.enlist(owner, pv));
        // The argument is the resident's UUID and the owner's UUID joined by a bar.
        String arg = pv.getUUID() + "|" + owner.getUUID();

        ServerPlayer stranger = Net.player("plotResidentStranger");
        // A stranger sending the correct argument, and the owner sending an argument with no bar,
        // both leave the resident enlisted.
        Net.send(stranger, new PlotPurchasePayload(65, arg));
        Net.send(owner, new PlotPurchasePayload(65, "no-bar-here"));
        assertTrue(pv.isEnlisted());

        Net.send(owner, new PlotPurchasePayload(65, arg));
        assertFalse(pv.isEnlisted());
        assertTrue(Net.said(owner).contains("left the squad."));
    }
}
