/*
 * Tests the /exfilcraft quest flags and gates commands, run by an operator and by a plain player.
 * Quests are registered at runtime from JSON parsed with QuestDef.CODEC, and the gates test sets
 * the overworld clock. After each test, restore() sets back the clock captured when the instance
 * was built and unregisters the runtime quest ids. Command output is read only from messages
 * received after a recorded index.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.quest.QuestUnlocks;
import com.renrito.exfilcraft.registry.ModAttachments;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The quest journal inspectors of /exfilcraft quest: flags and gates. */
class QuestDebugCommandsTest {
    /**
     * Every id the gates test registers; restore() unregisters each of them after every test.
     */
    private static final List<String> GATED = List.of("qdbg_done", "qdbg_held", "qdbg_locked", "qdbg_wait", "qdbg_open");
    private final Host host = Host.shared();
    private final ServerLevel overworld = host.server().overworld();
    /**
     * Read when the test instance is built; JUnit creates a fresh instance for each test method,
     * so this is the clock before that test ran.
     */
    private final long clockBefore = overworld.getDayTime();

    @AfterEach
    void restore() {
        overworld.setDayTime(clockBefore);
        GATED.forEach(QuestDefinitions::unregisterRuntime);
    }

    /**
     * Only messages from index from onward, so earlier output sent to the same player cannot
     * satisfy a check.
     */
    private static String said(ServerPlayer p, int from) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages().subList(from, p.getReceivedMessages().size())) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    /**
     * Builds a one-step quest whose single objective is the raid_action finish_<id>; extra is
     * spliced in before "steps" and must end with a comma.
     */
    private static void register(String id, String extra) {
        QuestDefinitions.registerRuntime(id, QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"displayName\": \"" + id + "\", " + extra + " \"steps\": [{\"id\": \"s\", \"objectives\": [{\"type\":"
                        + " \"raid_action\", \"action\": \"finish_" + id + "\"}]}]}")).getOrThrow());
    }

    @Test
    void flagsListsThePlayersUnlockFlagsForOpsOnly() {
        ServerPlayer op = host.login("qFlagsOp", true), p = host.login("qFlagsP", false);
        QuestUnlocks.set(p, "met_the_smith");
        QuestUnlocks.set(p, "found_map");
        int from = op.getReceivedMessages().size();
        // The operator gets 1 and the flags in the order they were set.
        assertEquals(1, host.run(op, "exfilcraft quest flags qFlagsP"));
        assertTrue(said(op, from).contains("flags: [met_the_smith, found_map]"), said(op, from));

        from = p.getReceivedMessages().size();
        // A non-operator is refused with 0 and sees no flag list.
        assertEquals(0, host.run(p, "exfilcraft quest flags qFlagsP"));
        assertFalse(said(p, from).contains("flags:"), said(p, from));

        from = op.getReceivedMessages().size();
        // An unknown player name fails with 0 and a not-found message.
        assertEquals(0, host.run(op, "exfilcraft quest flags nobodyHere"));
        assertTrue(said(op, from).contains("No player was found"), said(op, from));
    }

    @Test
    void gatesShowsTheClockEachTimeGatedQuestsStateAndTheHeldQuestsCountdown() {
        // Day 8 plus 1000 ticks: 24000 * 8 + 1000 = 193000, the clock value the gates output must
        // start with.
        overworld.setDayTime(24000L * 8 + 1000);
        register("qdbg_done", "\"requires\": {\"timeOfDay\": \"night\"},");
        register("qdbg_held", "\"requires\": {\"timeOfDay\": \"day\"}, \"expires\": {\"minutes\": 5},");
        register("qdbg_locked", "\"requires\": {\"questCompleted\": \"qdbg_never\", \"afterDawns\": 1},");
        register("qdbg_wait", "\"requires\": {\"afterDawns\": 2},");
        register("qdbg_open", "\"requires\": {\"timeOfDay\": \"day\"},");
        ServerPlayer op = host.login("qGatesOp", true), p = host.login("qGatesP", false);
        // Accepting works because the clock is in the daytime the quest requires; its 5-minute
        // expiry later shows as 300s.
        assertTrue(QuestManager.accept(p, "qdbg_held"));
        QuestJournal j = ModAttachments.getQuestJournal(p);
        // The journal is edited and then written back with setData, so the command sees the
        // completion and the anchor.
        j.completed.add("qdbg_done");
        // Anchors qdbg_wait at 24000 * 8 + 500 = 192500, which is day 8, with window 3; with
        // afterDawns 2 it reports "Come back in 2 days."
        j.gateAnchors.put("qdbg_wait", new QuestJournal.Anchor(24000L * 8 + 500, 0, 3));
        p.setData(ModAttachments.QUEST_JOURNAL.get(), j);

        int from = op.getReceivedMessages().size();
        assertEquals(1, host.run(op, "exfilcraft quest gates qGatesP"));
        String out = said(op, from);
        assertTrue(out.startsWith("clock 193000 (day 8, full moon, day)\n"), out);
        assertTrue(out.contains("  qdbg_done: completed [no anchor]\n"), out);
        assertTrue(out.contains("  qdbg_held: active [no anchor]\n"), out);
        // qdbg_locked fails on its questCompleted prerequisite, which is never met, while
        // qdbg_open only needs the daytime clock it gets.
        assertTrue(out.contains("  qdbg_locked: prerequisites unmet [no anchor]\n"), out);
        assertTrue(out.contains("  qdbg_wait: Come back in 2 days. [anchor day 8, window 3]\n"), out);
        assertTrue(out.contains("  qdbg_open: OPEN [no anchor]\n"), out);
        assertTrue(out.contains("  qdbg_held: expires in 300s\n"), out);
        assertFalse(out.contains("(no time-gated quests)"), out);

        from = p.getReceivedMessages().size();
        // The plain player gets 0 and no clock line.
        assertEquals(0, host.run(p, "exfilcraft quest gates qGatesP"));
        assertFalse(said(p, from).contains("clock "), said(p, from));
    }
}
