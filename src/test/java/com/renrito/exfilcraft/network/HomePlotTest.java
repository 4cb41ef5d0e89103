/*
 * Covers the plot actions that only work at home and only for the plot's owner: expansion tiers,
 * trader re-rolls and the monster toggle. Players come from Net.player, which leaves them where
 * login puts them, and the tests send PlotPurchasePayloads, then read the plot size from the
 * owner's attachment, the experience level and the chat history.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Owner-only plot actions of the plot shop at home: expansion tiers, re-rolls and the monster toggle. */
class HomePlotTest {

    /**
     * Login should place the player in a home level, and the assertion guards that, since every
     * owner action here depends on it.
     */
    private static ServerPlayer atHome(String name) {
        ServerPlayer p = Net.player(name);
        assertTrue(ModDimensions.isHomeLevel(p.level().dimension()));
        return p;
    }

    @Test
    void expansionCostsTheTierLevelsAndStopsAtTheMaximumSize() {
        ServerPlayer p = atHome("plotExpand");
        PlayerHomeData home = ModAttachments.get(p);
        // Each expansion test reads the size at index 0 before and after, so a refused action is
        // shown by an unchanged size.
        int size = home.plotSizeAt(0);
        int cost = ExfilCraftConfig.EXPANSION_TIER1_COST.get();
        // An expansion adds the tier size on every side, so each edge grows by twice that size;
        // for example, a tier size of 5 turns a 20 plot into 30.
        int grown = size + 2 * ExfilCraftConfig.EXPANSION_TIER1_SIZE.get();
        // One level short of the tier-1 cost, so the plot must stay the same size.
        p.giveExperienceLevels(cost - 1);
        Net.send(p, new PlotPurchasePayload(1, ""));
        assertEquals(size, ModAttachments.get(p).plotSizeAt(0));
        assertTrue(Net.said(p).contains("You need " + cost + " levels."));

        // The player now has cost + 1000 levels, so exactly 1000 left after one expansion shows
        // that only the tier cost was taken.
        p.giveExperienceLevels(1 + 1000);
        Net.send(p, new PlotPurchasePayload(1, ""));
        assertEquals(grown, ModAttachments.get(p).plotSizeAt(0));
        assertEquals(1000, p.experienceLevel);
        assertTrue(Net.said(p).contains("Plot expanded to " + grown + "\u00d7" + grown + "."));

        // A precondition on the config: a tier-4 expansion of the grown plot has to go past the
        // maximum size, or the refusal below would not be tested.
        assertTrue(grown + 2 * ExfilCraftConfig.EXPANSION_TIER4_SIZE.get() > ExfilCraftConfig.MAX_ISLAND_SIZE.get());
        Net.send(p, new PlotPurchasePayload(4, ""));
        assertEquals(grown, ModAttachments.get(p).plotSizeAt(0));
        assertEquals(1000, p.experienceLevel, "a refused expansion costs nothing");
        assertTrue(Net.said(p).contains("That would exceed the max plot size."));
    }

    @Test
    void aVisitorCannotExpandSomeoneElsesPlot() {
        ServerPlayer owner = atHome("plotOwnerAway");
        ServerPlayer visitor = Net.player("plotVisitor");
        // The visitor is moved into the owner's home level, where only the owner counts as squad
        // leader.
        visitor.teleportTo(owner.level(), 0.5, 80, 0.5, java.util.Set.of(), 0, 0, true);
        visitor.giveExperienceLevels(100);
        int size = ModAttachments.get(owner).plotSizeAt(0);
        Net.send(visitor, new PlotPurchasePayload(1, ""));
        assertEquals(size, ModAttachments.get(owner).plotSizeAt(0));
        assertEquals(100, visitor.experienceLevel);
        assertTrue(Net.said(visitor).contains("Only the squad leader can change the plot."));
        // Action 0 is the re-roll, and it is refused for a visitor with its own message, keeping
        // all 100 levels.
        Net.send(visitor, new PlotPurchasePayload(0, ""));
        assertEquals(100, visitor.experienceLevel);
        assertTrue(Net.said(visitor).contains("Only the squad leader can re-roll the plot."));
    }

    @Test
    void traderRerollCostsItsLevels() {
        ServerPlayer p = atHome("plotReroll");
        int cost = ExfilCraftConfig.TRADER_REROLL_COST.get();
        // One level short, so the re-roll is refused and the levels stay untouched.
        p.giveExperienceLevels(cost - 1);
        Net.send(p, new PlotPurchasePayload(0, ""));
        assertEquals(cost - 1, p.experienceLevel);
        assertTrue(Net.said(p).contains("You need " + cost + " levels to re-roll."));
        p.giveExperienceLevels(1);
        // Action 8 carries a biome id; even an unknown id re-rolls and takes the full re-roll
        // cost, leaving 0 levels.
        Net.send(p, new PlotPurchasePayload(8, "exfilcraft:no_such_biome"));
        assertEquals(0, p.experienceLevel, "an unknown biome still re-rolls at the same price");
    }

    @Test
    void theOwnerTogglesMonstersAtHome() {
        ServerPlayer p = atHome("plotToggle");
        // Action 80 flips the home world's monster setting; sending it a second time turns it
        // back, which each message confirms.
        Net.send(p, new PlotPurchasePayload(80, ""));
        assertTrue(Net.said(p).contains("Monsters will now spawn in your home world after dark."));
        Net.send(p, new PlotPurchasePayload(80, ""));
        assertTrue(Net.said(p).contains("Your home world is peaceful again."));
    }
}
