/*
 * Tests the lost scout quest: an op spawns the scout by command in a fresh overworld raid, and the
 * test finds him by his stamped id. It posts an interact event on the NeoForge bus and expects a
 * dialog payload for the scout. Dialog action 0 accepts the quest, and after the player is given 3
 * bread, action 1 hands it in. The test then checks that the quest is completed, the bread is gone
 * and 2 emeralds were paid. The scout is discarded in a finally block whatever the outcome.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.NpcDialogActionPayload;
import com.renrito.exfilcraft.network.OpenNpcDialogPayload;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The shipped lost scout gives the shipped quest: talked to, he offers it; brought the bread, he pays. */
class LostScoutQuestTest {
    private static final String QUEST = "rations_for_the_scout";
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    @Test
    void theLostScoutOffersHisQuestAndPaysForTheBread() {
        ServerPlayer op = host.login("scoutHelper", true);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        op.teleportTo(raid, 2600.5, 64, 2600.5, Set.of(), 0, 0, true);
        assertEquals(1, host.run(op, "exfilcraft questnpc spawn lost_scout"));
        // Searches only within 2 blocks of the spawn spot and filters by the stamped id, so other
        // villagers in the raid are not counted.
        List<Villager> found = raid.getEntitiesOfClass(Villager.class, new AABB(new BlockPos(2600, 64, 2600)).inflate(2),
                v -> "lost_scout".equals(QuestActors.stampedId(v)));
        assertEquals(1, found.size());
        Villager scout = found.get(0);
        try {
            // Posting the event directly stands in for the player right-clicking the scout.
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(op, InteractionHand.MAIN_HAND, scout));
            assertTrue(Net.got(op, OpenNpcDialogPayload.class).stream().anyMatch(d -> d.npcId().equals("lost_scout")),
                    "he has something to say");
            Net.send(op, new NpcDialogActionPayload("lost_scout", scout.getId(), 0, QUEST));
            assertTrue(QuestManager.hasActive(op, QUEST), "accepted from the scout");

            Net.give(op, new ItemStack(Items.BREAD, 3));
            Net.send(op, new NpcDialogActionPayload("lost_scout", scout.getId(), 1, QUEST));
            assertTrue(ModAttachments.getQuestJournal(op).completed.contains(QUEST));
            // Handing in takes all 3 bread.
            assertEquals(0, Net.count(op, Items.BREAD));
            assertEquals(2, Net.count(op, Items.EMERALD));
        } finally {
            scout.discard();
        }
    }
}
