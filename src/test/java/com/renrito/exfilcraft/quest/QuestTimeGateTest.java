/*
 * Checks quest offers gated by world time and by raid windows. Each test registers quest
 * definitions at runtime from JSON, then moves the overworld clock or the nether map's villager
 * window. It then reads what a giver offers, what QuestTimeGate.check reports, and whether
 * QuestExpiry.sweep drops an active quest. The overworld clock is captured per test instance and
 * put back after each test, so a test's time travel cannot leak into the next one.
 */
package com.renrito.exfilcraft.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.network.Net;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Time gates on offers (relative dawns after a prerequisite, time of day, moon phase) and window-bound expiry. */
class QuestTimeGateTest {
    /**
     * Every clock move in these tests goes through this one level, so both the gates and the
     * expiry read the time set here.
     */
    private static final ServerLevel OVERWORLD = Net.host().server().overworld();
    /**
     * Read when JUnit builds the test instance, which by default happens once per test method, so
     * each test restores the time it started at.
     */
    private final long clockBefore = OVERWORLD.getDayTime();

    @AfterEach
    void restoreClock() {
        OVERWORLD.setDayTime(clockBefore);
    }

    /**
     * Builds a one-step quest whose only objective is the raid action "finish_" + id, so a test
     * completes it with a single raidAction call. A non-empty extra is spliced in before "steps"
     * and so must end with a comma. getOrThrow fails the test at once if the codec rejects the
     * JSON.
     */
    private static void register(String id, String extra) {
        QuestDefinitions.registerRuntime(id, QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"displayName\": \"" + id + "\", " + extra + " \"steps\": [{\"id\": \"s\", \"objectives\": [{\"type\":"
                        + " \"raid_action\", \"action\": \"finish_" + id + "\"}]}]}")).getOrThrow());
    }

    private static QuestBusiness at(ServerPlayer p, String giver) {
        return QuestManager.businessAt(p, giver);
    }

    private static boolean offers(QuestBusiness b, String id) {
        return b.offers().stream().anyMatch(r -> r.questId().equals(id));
    }

    @Test
    void aFollowUpWaitsItsDawnsCountedFromWhenThePrerequisiteWasDone() {
        // A day is 24000 ticks, so this is tick 20000 of day 10, which is the day the prerequisite
        // will be completed on.
        OVERWORLD.setDayTime(24000L * 10 + 20000);
        register("test_gate_pre", "");
        register("test_gate_after", """
                "offeredBy": "npc:test_gate", "gateHint": "after two dawns",
                "requires": {"questCompleted": "test_gate_pre", "afterDawns": 2},""");
        ServerPlayer p = Net.player("questGateDawns");
        QuestBusiness b = at(p, "npc:test_gate");
        assertFalse(offers(b, "test_gate_after"));
        // With the prerequisite not yet done, the follow-up shows neither as an offer nor as an
        // info line.
        assertTrue(b.infos().isEmpty(), "hidden until the prerequisite is done");

        assertTrue(QuestManager.accept(p, "test_gate_pre"));
        // Completing the single objective finishes the prerequisite on day 10, which is where the
        // two dawns are counted from.
        QuestManager.raidAction(p, "finish_test_gate_pre");
        b = at(p, "npc:test_gate");
        assertFalse(offers(b, "test_gate_after"));
        // The info label is the display name followed by the gateHint in parentheses.
        assertEquals("test_gate_after (after two dawns)", b.infos().get(0).label());
        QuestDef def = QuestDefinitions.get("test_gate_after");
        assertEquals("Come back in 2 days.", QuestTimeGate.check(p, "test_gate_after", def).reason());

        // Day 11 at tick 100 is one dawn after day 10, so one of the two dawns remains and the
        // reason switches to waiting for the next dawn. Tick 0 of day 12 is the second dawn, and
        // the quest is then offered.
        OVERWORLD.setDayTime(24000L * 11 + 100);
        assertEquals("Come back at dawn.", QuestTimeGate.check(p, "test_gate_after", def).reason());
        OVERWORLD.setDayTime(24000L * 12);
        assertTrue(offers(at(p, "npc:test_gate"), "test_gate_after"));
    }

    @Test
    void worldGatesReadTheCurrentClockAndAWindowBoundQuestLapsesWhenItCloses() {
        // This night-only quest also lapses when its night window closes, which the second half of
        // the test drives.
        register("test_gate_night", """
                "offeredBy": "npc:test_night", "requires": {"timeOfDay": "night"},
                "expires": {"whenWindowCloses": true},""");
        // This quest has no offeredBy, so it is only ever checked directly through
        // QuestTimeGate.check.
        register("test_gate_moon", """
                "requires": {"moonPhase": ["new_moon", "full_moon"]},""");
        ServerPlayer p = Net.player("questGateNight");
        QuestDef night = QuestDefinitions.get("test_gate_night");
        QuestDef moon = QuestDefinitions.get("test_gate_moon");

        // Tick 1000 of day 8 is daytime, so the night gate refuses. In vanilla the moon phase is
        // the day number mod 8, and phase 0 is the full moon, so day 8 passes the moon gate.
        OVERWORLD.setDayTime(24000L * 8 + 1000);
        assertEquals("Only at night.", QuestTimeGate.check(p, "test_gate_night", night).reason());
        assertFalse(offers(at(p, "npc:test_night"), "test_gate_night"));
        assertTrue(QuestTimeGate.check(p, "test_gate_moon", moon).allowed(), "day 8 is a full moon");
        // Day 9 is phase 1, which is neither new nor full moon. Tick 14000 counts as night for the
        // night gate.
        OVERWORLD.setDayTime(24000L * 9 + 14000);
        assertEquals("Only under a new moon or a full moon.", QuestTimeGate.check(p, "test_gate_moon", moon).reason());
        assertTrue(offers(at(p, "npc:test_night"), "test_gate_night"));

        assertTrue(QuestManager.accept(p, "test_gate_night"));
        // The window is expected to close at tick 23000: (23000 - 14000) / 20 = 450 seconds at 20
        // ticks per second.
        assertEquals((23000 - 14000) / 20, QuestExpiry.secondsLeft(p, night, "test_gate_night"));
        // One tick before the close the sweep keeps the quest, and at tick 23000 it drops it, so
        // the close is exclusive of 22999 and inclusive of 23000.
        OVERWORLD.setDayTime(24000L * 9 + 22999);
        QuestExpiry.sweep(p);
        assertTrue(QuestManager.hasActive(p, "test_gate_night"));
        OVERWORLD.setDayTime(24000L * 9 + 23000);
        QuestExpiry.sweep(p);
        assertFalse(QuestManager.hasActive(p, "test_gate_night"), "the night is over");
    }
    @Test
    void aQuestBoundToRaidWindowsLapsesWhenEnoughWindowsHavePassedAndAGateCountsThemToo() {
        // The bound quest counts nether villager windows and lapses after two have passed.
        register("test_window_bound", """
                "expires": {"raidWindows": 2, "raidMap": "nether"},""");
        register("test_window_gate", """
                "offeredBy": "npc:test_windows", "gateHint": "later",
                "requires": {"afterRaidWindows": 1, "raidMap": "nether"},""");
        ServerPlayer p = Net.player("questWindows");
        com.renrito.exfilcraft.raid.RaidData nether = com.renrito.exfilcraft.raid.RaidData.get(Net.host().server()
                .getLevel(com.renrito.exfilcraft.registry.ModDimensions.raidLevelKey("nether")));
        // Saved so the finally block can put the shared nether window back even when an assertion
        // fails.
        int window = nether.villagerWindow();
        try {
            assertTrue(QuestManager.accept(p, "test_window_bound"));
            // This lookup happens at the starting window. The later assertion expects the gate to
            // open one window after it.
            assertFalse(offers(at(p, "npc:test_windows"), "test_window_gate"));
            // After one window the bound quest survives the sweep, and the gate's single required
            // window has passed.
            nether.setVillagerWindow(window + 1);
            QuestExpiry.sweep(p);
            assertTrue(QuestManager.hasActive(p, "test_window_bound"), "one window of two");
            assertTrue(offers(at(p, "npc:test_windows"), "test_window_gate"), "a window has passed since it was first seen");
            // The second window reaches the raidWindows count of 2, so this sweep removes the
            // quest.
            nether.setVillagerWindow(window + 2);
            QuestExpiry.sweep(p);
            assertFalse(QuestManager.hasActive(p, "test_window_bound"));
        } finally {
            nether.setVillagerWindow(window);
        }
    }
}
