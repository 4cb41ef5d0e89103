/*
 * Drives the faction purchase actions through Net.send for lobby players: joining for emeralds,
 * switching for levels and emeralds, donating levels or emeralds for faction score, and buying
 * capes by tier. Every test shares one server, so faction scores are read before each donation and
 * compared as differences, while each player's contributions are read from FactionDonationData by
 * UUID.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionDonationData;
import com.renrito.exfilcraft.faction.FactionScoreData;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Faction rows of the plot shop (PlotPurchasePayload 23-26, 38, 45, 79): joining, switching and donating. */
class FactionShopTest {
    /**
     * Read once when the class loads; Net.host() hands out the same shared host on every call.
     */
    private static final MinecraftServer SERVER = Net.host().server();

    /**
     * Splits the amount into stacks of at most 64, so 128 gives 64 + 64 and 100 gives 64 + 36.
     */
    private static void emeralds(ServerPlayer p, int n) {
        for (int left = n; left > 0; left -= 64) Net.give(p, new ItemStack(Items.EMERALD, Math.min(64, left)));
    }

    /**
     * Membership is written straight into the attachment, so the test player pays no joining fee.
     */
    private static ServerPlayer member(String name, Faction f) {
        ServerPlayer p = Net.inLobby(name);
        ModAttachments.get(p).faction = f.id();
        return p;
    }

    private static long score(Faction f) {
        return FactionScoreData.get(SERVER).scoreOf(f);
    }

    @Test
    void joiningCosts32EmeraldsOnceAndThenPointsToSwitch() {
        ServerPlayer p = Net.inLobby("factionJoin");
        // 31 emeralds is one short of the join price, so the join must be refused and nothing
        // taken.
        emeralds(p, 31);
        Net.send(p, new PlotPurchasePayload(23, "squid"));
        // A player who never joined may have either a null faction or an empty one, so both are
        // accepted.
        assertTrue(ModAttachments.get(p).faction == null || ModAttachments.get(p).faction.isEmpty());
        assertEquals(31, Net.count(p, Items.EMERALD));
        emeralds(p, 1);
        // With enough emeralds, an unknown faction id is still refused and all 32 emeralds are
        // kept.
        Net.send(p, new PlotPurchasePayload(23, "no_such_faction"));
        assertEquals(32, Net.count(p, Items.EMERALD));
        // A valid join takes all 32 emeralds.
        Net.send(p, new PlotPurchasePayload(23, "squid"));
        assertEquals("squid", ModAttachments.get(p).faction);
        assertEquals(0, Net.count(p, Items.EMERALD));
        emeralds(p, 32);
        // A member's join request is refused and the player is sent to the switch action, with no
        // emeralds taken.
        Net.send(p, new PlotPurchasePayload(23, "pig"));
        assertEquals("squid", ModAttachments.get(p).faction);
        assertEquals(32, Net.count(p, Items.EMERALD));
        assertTrue(Net.said(p).contains("Use Switch Faction to change."));
    }

    @Test
    void switchingCostsRisingLevelsAnd64EmeraldsAndWipesContributions() {
        ServerPlayer p = member("factionSwitch", Faction.COW);
        // The 500 recorded points must be cleared by the switch, as the later totalFor check
        // shows.
        FactionDonationData.get(SERVER).addDonation(p.getUUID(), 500, "cow");
        emeralds(p, 128);
        // 29 levels is one short of the 30 needed for a first switch.
        p.giveExperienceLevels(29);
        Net.send(p, new PlotPurchasePayload(24, "wolf"));
        assertEquals("cow", ModAttachments.get(p).faction, "30 levels needed for the first switch");
        // 29 + 1 + 40 gives 70 levels, and a request to switch to cow, the player's own faction,
        // must leave all 70 untouched.
        p.giveExperienceLevels(1 + 40);
        Net.send(p, new PlotPurchasePayload(24, "cow"));
        assertEquals(70, p.experienceLevel, "switching to one's own faction is refused");
        // The first switch takes 30 levels (70 to 40) and 64 emeralds (128 to 64).
        Net.send(p, new PlotPurchasePayload(24, "wolf"));
        assertEquals("wolf", ModAttachments.get(p).faction);
        assertEquals(40, p.experienceLevel);
        assertEquals(64, Net.count(p, Items.EMERALD));
        assertEquals(0, FactionDonationData.get(SERVER).totalFor(p.getUUID()));
        // The second switch costs 40 levels, which uses up the remaining 40, and it is paid from
        // the 64 emeralds still held.
        Net.send(p, new PlotPurchasePayload(24, "cow"));
        assertEquals("cow", ModAttachments.get(p).faction);
        assertEquals(0, p.experienceLevel, "the second switch costs 40 levels");
    }

    @Test
    void levelDonationsScoreTheirExperienceWithTheGoBigBonus() {
        ServerPlayer p = member("factionDonateLevels", Faction.TURTLE);
        p.giveExperienceLevels(100);
        long before = score(Faction.TURTLE);
        // Only the listed level tiers (10, 20, 30, 50) are accepted; 25 is not one of them.
        Net.send(p, new PlotPurchasePayload(26, "25"));
        assertEquals(100, p.experienceLevel, "only the listed tiers are taken");
        // Ten levels donated from level 100 score 160 points.
        Net.send(p, new PlotPurchasePayload(26, "10"));
        assertEquals(90, p.experienceLevel);
        assertEquals(before + 160, score(Faction.TURTLE));
        // Thirty levels donated from level 90 score 1535, far more than three times the ten-level
        // donation, which is the bonus the test's name refers to.
        Net.send(p, new PlotPurchasePayload(26, "30"));
        assertEquals(60, p.experienceLevel);
        assertEquals(before + 160 + 1535, score(Faction.TURTLE));
        // levelsFor counts the levels given (10 + 30), while totalFor counts the points they
        // scored (160 + 1535).
        assertEquals(40, FactionDonationData.get(SERVER).levelsFor(p.getUUID()));
        assertEquals(160 + 1535, FactionDonationData.get(SERVER).totalFor(p.getUUID()));
    }

    @Test
    void emeraldDonationsScoreFourEachWithTheGoBigBonus() {
        ServerPlayer p = member("factionDonateEmeralds", Faction.RABBIT);
        emeralds(p, 100);
        long before = score(Faction.RABBIT);
        // 10 is not an emerald tier (8, 16, 32, 64), so nothing is taken.
        Net.send(p, new PlotPurchasePayload(45, "10"));
        assertEquals(100, Net.count(p, Items.EMERALD));
        // 16 emeralds score 70 and 64 emeralds score 384, both more than four per emerald; 100 -
        // 16 - 64 leaves 20.
        Net.send(p, new PlotPurchasePayload(45, "16"));
        assertEquals(before + 70, score(Faction.RABBIT));
        Net.send(p, new PlotPurchasePayload(45, "64"));
        assertEquals(before + 70 + 384, score(Faction.RABBIT));
        assertEquals(20, Net.count(p, Items.EMERALD));
        // With only 20 emeralds held, the 32 tier is refused in full rather than taking part of
        // it.
        Net.send(p, new PlotPurchasePayload(45, "32"));
        assertEquals(20, Net.count(p, Items.EMERALD), "too few emeralds: nothing taken");
    }

    @Test
    void noFactionNoDonation() {
        // The player has no faction, so a valid level tier is still refused and all 50 levels are
        // kept.
        ServerPlayer p = Net.inLobby("factionNone");
        p.giveExperienceLevels(50);
        Net.send(p, new PlotPurchasePayload(26, "10"));
        assertEquals(50, p.experienceLevel);
        assertNull(Faction.byId(ModAttachments.get(p).faction));
    }

    @Test
    void capesArePointGatedAndPricedByTier() {
        ServerPlayer p = member("factionCapes", Faction.SHEEP);
        emeralds(p, 64);
        // Without contributions the tier-1 cape is refused, and the message shows progress
        // starting at 0/.
        Net.send(p, new PlotPurchasePayload(38, "1"));
        assertEquals(64, Net.count(p, Items.EMERALD), "no contribution, no tier-1 cape");
        assertTrue(Net.said(p).contains("faction points first (0/"));
        // The base cape has no points gate and costs 4, so 64 drops to 60.
        Net.send(p, new PlotPurchasePayload(38, "0"));
        assertEquals(60, Net.count(p, Items.EMERALD), "the base cape costs 4");
        // A large donation recorded directly counts toward the cape gate, which lets the tier-2
        // cape be bought for 16 (60 to 44).
        FactionDonationData.get(SERVER).addDonation(p.getUUID(), 1_000_000, "sheep");
        Net.send(p, new PlotPurchasePayload(38, "2"));
        assertEquals(44, Net.count(p, Items.EMERALD), "a tier-2 cape costs 16");
    }
}
