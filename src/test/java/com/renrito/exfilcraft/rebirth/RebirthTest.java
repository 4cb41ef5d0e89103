/*
 * Covers rebirth scoring and the resetme command under the default config. Score is the sum of
 * category points, and 10 is the minimum to rebirth. Sigils are the floor of the square root of
 * score over 10, and the rank follows the sigil count. Categories sort by points, largest first.
 * Preview and confirm run as real commands. A confirmed rebirth wipes inventory, levels and run
 * metrics, drops some completed quests, and credits both earned and carried sigils to the balance.
 */
package com.renrito.exfilcraft.rebirth;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.PlayerMetricsData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** /exfilcraft resetme [confirm] and the rebirth score, sigils and ranks behind it (default config). */
class RebirthTest {
    private final Host host = Host.shared();

    /**
     * Joins every chat message the player has received, one per line, so assertions can search the
     * whole text.
     */
    private static String said(ServerPlayer p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    @Test
    void emptyRunScoresNothingAndIsNotEligible() {
        RebirthScoring.Result r = RebirthScoring.evaluate(new PlayerMetricsData());
        assertEquals(0.0, r.score());
        assertFalse(r.eligible());
        assertEquals(0, r.sigils());
        assertEquals("—", r.rank());
        assertTrue(r.categories().isEmpty());
    }

    @Test
    void sigilsAreFloorOfScoreOverDivisorToTheCurveAndRankFollows() {
        PlayerMetricsData m = new PlayerMetricsData();
        // Each player kill is worth one point here, so 9 kills stay below the minimum of 10.
        m.postResetPlayersKilled = 9; // 9 points, below the minimum of 10
        assertFalse(RebirthScoring.evaluate(m).eligible());
        m.postResetPlayersKilled = 10; // sqrt(10/10) = 1
        RebirthScoring.Result r = RebirthScoring.evaluate(m);
        assertTrue(r.eligible());
        assertEquals(1, r.sigils());
        assertEquals("Copper", r.rank());
        m.postResetPlayersKilled = 359; // sqrt(35.9) = 5.99
        // 359 points give floor(sqrt(35.9)) = 5 sigils, one short of the 6 that reach Iron.
        assertEquals(5, RebirthScoring.evaluate(m).sigils());
        m.postResetPlayersKilled = 360; // sqrt(36) = 6
        assertEquals("Iron", RebirthScoring.evaluate(m).rank());
        m.postResetPlayersKilled = 2250; // 15
        assertEquals("Gold", RebirthScoring.evaluate(m).rank());
        m.postResetPlayersKilled = 25000; // 50
        assertEquals("Netherite", RebirthScoring.evaluate(m).rank());
    }

    @Test
    void tieredCategoriesRollUpIntoRankedParents() {
        PlayerMetricsData m = new PlayerMetricsData();
        // Bunker tiers are weighted by index: two at index 0 give 2 points and one at index 2
        // gives 4, so the parent holds 6 points over 3 bunkers.
        m.postResetBunkers[0] = 2; // 2 x 1
        m.postResetBunkers[2] = 1; // 1 x 4
        m.postResetPlayersKilled = 5;
        // The total of 21 is 6 bunker points plus 5 kills plus 10 for Mother, so Bosses sorts
        // first.
        m.postResetBossKills.put(RebirthScoring.BOSS_MOTHER, 1L); // tier 2 boss weight
        RebirthScoring.Result r = RebirthScoring.evaluate(m);
        RebirthScoring.Node bunkers = r.categories().stream().filter(n -> n.label().equals("Bunkers defeated"))
                .findFirst().orElseThrow();
        assertEquals(6.0, bunkers.points());
        assertEquals(3.0, bunkers.count());
        // Children sort by points too, so the single tier-3 bunker (4 points) comes before tier 1
        // (2 points).
        assertEquals("Tier 3", bunkers.children().get(0).label());
        assertEquals(21.0, r.score(), 1e-9);
        assertEquals("Bosses defeated", r.categories().get(0).label());
        assertEquals("Mother", r.categories().get(0).children().get(0).label());
        for (int i = 1; i < r.categories().size(); i++) {
            assertTrue(r.categories().get(i - 1).points() >= r.categories().get(i).points());
        }
    }

    @Test
    void resetMePreviewsAndConfirmRefusesBelowTheMinimum() {
        ServerPlayer p = host.login("rebirthPoor", false);
        p.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        assertEquals(1, host.run(p, "exfilcraft resetme"));
        assertTrue(said(p).contains("you need 10.0 to rebirth (10.0 more)"), said(p));
        // Confirm returns 0 below the minimum and wipes nothing: the diamonds and the rebirth
        // count stay as they were.
        assertEquals(0, host.run(p, "exfilcraft resetme confirm"));
        assertFalse(p.getInventory().isEmpty(), "nothing is wiped when refused");
        assertEquals(0, ModAttachments.get(p).rebirths);
    }

    @Test
    void aFewThousandXpPreviewAsAFewPoints() {
        ServerPlayer p = host.login("rebirthXp", false);
        p.giveExperiencePoints(3000);
        assertEquals(1, host.run(p, "exfilcraft resetme"));
        // 3000 experience points preview as 3.0 points, leaving 7.0 to reach the minimum.
        assertTrue(said(p).contains("This run scored 3.0 — you need 10.0 to rebirth (7.0 more)"), said(p));
    }

    @Test
    void confirmedRebirthWipesTheRunAndCreditsCarriedPlusEarnedSigils() {
        ServerPlayer p = host.login("rebirthRich", false);
        PlayerMetricsData m = ModAttachments.getMetrics(p);
        // 100 points give sqrt(100 / 10) ≈ 3.16, so 3 sigils and the Copper rank.
        m.postResetPlayersKilled = 100; // score 100 -> floor(sqrt(10)) = 3 sigils
        p.setData(ModAttachments.METRICS.get(), m);
        p.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        p.getInventory().add(new ItemStack(com.renrito.exfilcraft.registry.ModItems.REBIRTH_SIGIL.get(), 2));
        p.experienceLevel = 30;
        long before = ModAttachments.get(p).getSigilBalance();
        var journal = ModAttachments.getQuestJournal(p);
        journal.completed.add("cartographers_atlas");
        journal.completed.add("iron_for_the_smith");
        p.setData(ModAttachments.QUEST_JOURNAL.get(), journal);
        assertEquals(1, host.run(p, "exfilcraft resetme confirm"), said(p));
        assertTrue(said(p).contains("Reborn! Earned 3 Rebirth Sigils (Copper)."), said(p));
        assertTrue(p.getInventory().isEmpty());
        assertEquals(0, p.experienceLevel);
        // The balance rises by 5: 3 sigils earned plus the 2 carried in the inventory.
        assertEquals(before + 5, ModAttachments.get(p).getSigilBalance());
        assertEquals(1, ModAttachments.get(p).rebirths);
        assertEquals(0, ModAttachments.getMetrics(p).postResetPlayersKilled);
        // Of the two completed quests, only "cartographers_atlas" survives the rebirth.
        assertEquals(java.util.List.of("cartographers_atlas"), java.util.List.copyOf(ModAttachments.getQuestJournal(p).completed));
    }

    @Test
    void carriedSigilsAreSweptIntoTheBalance() {
        ServerPlayer p = host.login("rebirthSweep", false);
        long before = ModAttachments.get(p).getSigilBalance();
        p.getInventory().add(new ItemStack(com.renrito.exfilcraft.registry.ModItems.REBIRTH_SIGIL.get(), 4));
        p.getEnderChestInventory().setItem(0, new ItemStack(com.renrito.exfilcraft.registry.ModItems.REBIRTH_SIGIL.get(), 1));
        p.getInventory().add(new ItemStack(Items.DIAMOND));
        // Counts 4 sigils from the inventory and 1 from the ender chest, moves all 5 to the
        // balance and leaves the diamond alone.
        assertEquals(5, Rebirth.sweepToBalance(p));
        assertEquals(before + 5, ModAttachments.get(p).getSigilBalance());
        assertEquals(0, Rebirth.countSigils(p));
        assertFalse(p.getInventory().isEmpty(), "other items stay");
    }
}
