/*
 * Sends the quest dialog and quest-log payloads for a lobby player and checks the quest state,
 * items, emeralds, faction score and log replies that follow. giver spawns a villager stamped with
 * the weaponsmith actor id, so an NpcDialogActionPayload can name it by entity id; action 0
 * accepts a quest and action 1 turns it in. Turn-ins bank items across visits until the target is
 * met. Pins and abandoning are checked through the newest QuestLogPayload.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionScoreData;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** NpcDialogActionPayload, RequestQuestLogPayload, ToggleQuestPinPayload and AbandonQuestPayload. */
class QuestDialogTest {
    private static final String GIVER = "market_merchant:weaponsmith";
    private static final String QUEST = "iron_for_the_smith";

    /**
     * Spawns a villager dx blocks east of the player and stamps it with GIVER, which the dialog
     * action then names together with the villager's entity id.
     */
    private static Villager giver(ServerPlayer p, double dx) {
        Villager v = new Villager(EntityTypes.VILLAGER, p.level());
        v.setPos(p.getX() + dx, p.getY(), p.getZ());
        QuestActors.stamp(v, GIVER);
        p.level().addFreshEntity(v);
        return v;
    }

    private static QuestLogPayload lastLog(ServerPlayer p) {
        return Net.got(p, QuestLogPayload.class).getLast();
    }

    @Test
    void acceptAndTurnInAtTheGiverBankUntilPaid() {
        ServerPlayer p = Net.inLobby("questDialogSmith");
        // Sets the faction to pig, so completing the quest later adds faction points to pig's
        // score, which is read before the quest starts.
        ModAttachments.get(p).faction = "pig";
        long score = FactionScoreData.get(Net.host().server()).scoreOf(Faction.PIG);
        int id = giver(p, 2).getId();
        Net.send(p, new NpcDialogActionPayload(GIVER, id, 0, QUEST));
        assertTrue(QuestManager.hasActive(p, QUEST));
        assertTrue(Net.said(p).contains("Quest accepted: Iron for the Smith"));
        assertFalse(Net.got(p, OpenNpcDialogPayload.class).isEmpty(), "the dialog reopens");

        Net.give(p, new ItemStack(Items.IRON_INGOT, 5));
        // Action 1 turns in the 5 iron held, out of 8 needed. The quest stays active and the log
        // shows 5 of 8.
        Net.send(p, new NpcDialogActionPayload(GIVER, id, 1, QUEST));
        assertEquals(0, Net.count(p, Items.IRON_INGOT), "held iron is banked");
        assertTrue(QuestManager.hasActive(p, QUEST));
        assertTrue(Net.said(p).contains("Handed in"));
        QuestLogPayload.Entry entry = lastLog(p).quests().stream().filter(e -> e.questId().contains(QUEST))
                .findFirst().orElseThrow();
        assertEquals(5, entry.lines().get(0).current());
        assertEquals(8, entry.lines().get(0).target());

        // Another 5 ingots cover the remaining 3, leaving 2. The quest completes, pays 4 emeralds,
        // and raises pig's score by FACTION_QUEST_POINTS.
        Net.give(p, new ItemStack(Items.IRON_INGOT, 5));
        Net.send(p, new NpcDialogActionPayload(GIVER, id, 1, QUEST));
        assertEquals(2, Net.count(p, Items.IRON_INGOT), "only what was still needed is taken");
        assertFalse(QuestManager.hasActive(p, QUEST));
        assertEquals(4, Net.count(p, Items.EMERALD));
        assertEquals(score + ExfilCraftConfig.FACTION_QUEST_POINTS.get(),
                FactionScoreData.get(Net.host().server()).scoreOf(Faction.PIG));
        // Asking to accept again after completion does not start the quest.
        Net.send(p, new NpcDialogActionPayload(GIVER, id, 0, QUEST));
        assertFalse(QuestManager.hasActive(p, QUEST), "a completed quest is not offered again");
    }

    @Test
    void aGiverOutOfReachOrOfAnotherIdIsIgnored() {
        ServerPlayer p = Net.inLobby("questDialogFar");
        // A villager 20 blocks away is out of reach. The second villager is close but stamped as
        // the weaponsmith while the payload names the cleric. Neither request accepts the quest or
        // opens a dialog.
        Net.send(p, new NpcDialogActionPayload(GIVER, giver(p, 20).getId(), 0, QUEST));
        assertFalse(QuestManager.hasActive(p, QUEST));
        Net.send(p, new NpcDialogActionPayload("market_merchant:cleric", giver(p, 1).getId(), 0, QUEST));
        assertFalse(QuestManager.hasActive(p, QUEST));
        assertTrue(Net.got(p, OpenNpcDialogPayload.class).isEmpty());
    }

    @Test
    void theLogShowsPinsAndAbandoningDropsTheQuest() {
        ServerPlayer p = Net.inLobby("questDialogLog");
        assertTrue(QuestManager.accept(p, QUEST));
        Net.send(p, new RequestQuestLogPayload());
        QuestLogPayload.Entry e = lastLog(p).quests().get(0);
        assertEquals("Iron for the Smith", e.title());
        assertFalse(e.pinned());
        // Each toggle leads to a fresh log, read through lastLog, and the two toggles flip the pin
        // on and then off.
        Net.send(p, new ToggleQuestPinPayload(e.questId()));
        assertTrue(lastLog(p).quests().get(0).pinned());
        Net.send(p, new ToggleQuestPinPayload(e.questId()));
        assertFalse(lastLog(p).quests().get(0).pinned());

        // Abandoning empties the log, and the quest can be accepted again afterwards.
        Net.send(p, new AbandonQuestPayload(e.questId()));
        assertTrue(lastLog(p).quests().isEmpty());
        assertFalse(QuestManager.hasActive(p, QUEST));
        assertTrue(QuestManager.accept(p, QUEST), "an abandoned quest can be taken again");
    }
}
