/*
 * Checks the round summary a raider receives. RaidRoundManager.begin takes the starting point,
 * kills, XP and a death are recorded during the round, and finish sends a RaidSummaryPayload to
 * the player, which the tests read back from the received payloads. An extraction reports loot
 * gained, kills and XP. A death reports the kit lost and levels lost.
 */
package com.renrito.exfilcraft.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.RaidSummaryPayload;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The round summary card a raider gets on extraction or death: gained loot, kills, XP, the kit lost. */
class RaidRoundSummaryTest {
    private final Host host = Host.shared();

    private static List<RaidSummaryPayload> summaries(ServerPlayer p) {
        // Keeps only summary payloads, so other packets the player received are ignored.
        return p.getReceivedPayloads().stream().filter(RaidSummaryPayload.class::isInstance)
                .map(RaidSummaryPayload.class::cast).toList();
    }

    private static List<String> stacks(List<ItemStack> items) {
        // Turns each stack into "count item", so stacks can be compared by value; ItemStack
        // equality does not work that way.
        return items.stream().map(s -> s.getCount() + " " + s.getItem()).toList();
    }

    @Test
    void anExtractionSummarisesTheLootGainedSinceDeployKillsAndXp() {
        ServerPlayer p = host.login("roundExtracted", false);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.set(DataComponents.DAMAGE, 3);
        p.getInventory().add(sword);
        p.getInventory().add(new ItemStack(Items.DIRT, 10));
        // begin runs after the sword and 10 dirt are already held, so neither counts as gained.
        RaidRoundManager.begin(p);
        p.getInventory().add(new ItemStack(Items.DIRT, 64));
        p.getInventory().add(new ItemStack(Items.DIRT, 6));
        p.getInventory().add(new ItemStack(Items.DIAMOND));
        // The sword is damaged further during the round; it is still the same item and must not
        // show up as loot.
        sword.set(DataComponents.DAMAGE, 40);
        RaidRoundManager.addKillCount(p, "Zombie");
        RaidRoundManager.addKillCount(p, "Husk");
        // Zombie is counted twice and Husk once, and Zombie is expected first in the breakdown.
        RaidRoundManager.addKillCount(p, "Zombie");
        RaidRoundManager.addXp(p, 30);
        RaidRoundManager.finish(p, false);

        RaidSummaryPayload s = summaries(p).getLast();
        assertFalse(s.died());
        assertEquals(30, s.xpGained());
        assertEquals(List.of(new RaidSummaryPayload.Line("Zombie", 2), new RaidSummaryPayload.Line("Husk", 1)),
                s.killBreakdown());
        // The 70 dirt gained is expected as a 64 and a 6 stack, next to the diamond, on top of the
        // 10 held at begin.
        assertEquals(stacks(List.of(new ItemStack(Items.DIRT, 64), new ItemStack(Items.DIRT, 6),
                new ItemStack(Items.DIAMOND))), stacks(s.gainedKit()), "the worn sword is not loot");
        // A second finish for the same round sends nothing more.
        RaidRoundManager.finish(p, false);
        assertEquals(1, summaries(p).size(), "a round is reported once");
    }

    @Test
    void aDeathReportsTheKitLostLessTheTotemThatProtectedIt() {
        ServerPlayer p = host.login("roundDied", false);
        // Level 12 at begin and 5 after the death gives the 7 levels lost reported below.
        p.experienceLevel = 12;
        RaidRoundManager.begin(p);
        RaidRoundManager.addXp(p, 99);
        // Two totems and a sword are captured with the protected flag set. The lost kit is then
        // expected to show one totem, so one is counted as used to protect the kit.
        RaidRoundManager.captureDeath(p, "Slain by a Pillager", List.of(
                new ItemStack(ModItems.TOTEM_OF_RETENTION.get(), 2), new ItemStack(Items.IRON_SWORD)), true);
        p.experienceLevel = 5;
        assertTrue(RaidRoundManager.diedThisRound(p));
        RaidRoundManager.finish(p, true);

        RaidSummaryPayload s = summaries(p).getLast();
        assertTrue(s.died());
        assertTrue(s.kitProtected());
        assertEquals("Slain by a Pillager", s.deathReason());
        // The 99 XP added during the round is not reported, because the round ended in death.
        assertEquals(0, s.xpGained());
        assertEquals(12, s.level());
        assertEquals(7, s.levelsLost());
        assertEquals(stacks(List.of(new ItemStack(ModItems.TOTEM_OF_RETENTION.get(), 1), new ItemStack(Items.IRON_SWORD))),
                stacks(s.lostKit()));
        assertTrue(s.gainedKit().isEmpty());
    }
}
