/*
 * Checks that each raid villager without an authored quest gets a generated contract for the
 * current villager window, and that the contract expires when the window rolls over. The test
 * seeds the overworld raid with three villagers and registers contracts. It then puts the first
 * contract in a player's journal as active and pinned, sets elapsed ticks one short of the window
 * length and runs one host tick. Afterwards it expects the window index to have advanced and the
 * player to have been told of the expiry. It also expects the journal to be emptied and the old
 * contract id dropped, with a new one registered under the next window.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.registry.ModAttachments;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Contract villagers: one generated contract per villager and window, expired for everyone when the window ends. */
class RaidContractsTest {
    private final Host host = Host.shared();

    @AfterAll
    static void handBack() {
        // The villager list is emptied before the level is handed back, because the host is shared
        // and later test classes read the same overworld raid data.
        RaidData.get(RaidLevels.level(Host.shared(), "overworld")).setRaidVillagers(List.of());
        RaidLevels.restore(Host.shared(), "overworld");
    }

    @Test
    void eachVillagerWithoutAQuestGetsAContractThatExpiresWithItsWindow() {
        ServerPlayer p = host.login("contractHolder", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        // The middle villager is built with an authored quest id, so the assertions below expect
        // no generated contract at index 1 and one at each of indices 0 and 2.
        data.setRaidVillagers(List.of(new RaidVillager(100, 70, 100, "minecraft:farmer"),
                new RaidVillager(140, 70, 100, "minecraft:cleric", true, Optional.of("some_authored_quest")),
                new RaidVillager(180, 70, 100, "minecraft:mason")));
        // The window is read before registration, so the ids built from it match the window the
        // contracts were made for.
        int window = data.villagerWindow();
        RaidVillagerQuests.ensureRegistered(raid, data);
        String first = RaidVillagerQuests.questId("overworld", 0, window);
        QuestDef contract = QuestDefinitions.get(first);
        assertNotNull(contract);
        assertEquals(Optional.of(RaidVillagerQuests.actorId("overworld", 0)), contract.offeredBy());
        assertNull(QuestDefinitions.get(RaidVillagerQuests.questId("overworld", 1, window)), "it has its own quest");
        assertNotNull(QuestDefinitions.get(RaidVillagerQuests.questId("overworld", 2, window)));

        QuestJournal j = ModAttachments.getQuestJournal(p);
        j.active.add(new QuestJournal.Active(first, "contract", List.of(0), Map.of()));
        j.pinned.add(first);
        p.setData(ModAttachments.QUEST_JOURNAL.get(), j);

        // One tick short of the window length, so the single host tick below is what ends the
        // window.
        data.setElapsedTicks(RaidManager.windowTicks(raid) - 1);
        host.tick();
        assertEquals(window + 1, data.villagerWindow());
        assertTrue(RaidLevels.said(p, 0).contains("Contract expired: " + contract.displayName()), RaidLevels.said(p, 0));
        QuestJournal after = ModAttachments.getQuestJournal(p);
        assertTrue(after.active.isEmpty() && after.pinned.isEmpty());
        assertNull(QuestDefinitions.get(first), "the old window's contract is gone");
        QuestDef next = QuestDefinitions.get(RaidVillagerQuests.questId("overworld", 0, window + 1));
        assertNotNull(next, "a new contract for the new window");
        assertEquals(RaidVillagerQuests.questId("overworld", 0, window + 1), next.questId().orElseThrow());
    }
}
