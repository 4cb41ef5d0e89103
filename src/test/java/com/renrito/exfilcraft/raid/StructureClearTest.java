/*
 * Registers a runtime quest whose only step needs the structure "zz_fort" cleared, and records one
 * schematic by that name in a fresh raid level. It then puts the player on that step and calls
 * StructureClear.tick three times. With a zombie inside, the action is still wanted. With the
 * zombie gone but the player far off, it is still wanted. With the player back near, it is
 * credited. handBack unregisters the quest, empties the schematic list, sends raiders home and
 * restores the overworld.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** A "clear the structure" objective: fired for a raider near a schematic only once no hostile is left inside it. */
class StructureClearTest {
    private final Host host = Host.shared();
    /**
     * Runtime quest id; handBack unregisters it so the definition does not outlive this class.
     */
    private static final String QUEST = "zz_raid_clear_test";

    @AfterAll
    static void handBack() {
        QuestDefinitions.unregisterRuntime(QUEST);
        RaidData.get(RaidLevels.level(Host.shared(), "overworld")).setWorldSchematics(List.of());
        RaidLevels.leaveRaids(Host.shared());
        RaidLevels.restore(Host.shared(), "overworld");
    }

    @Test
    void theClearFiresOnlyWhenTheStructuresBoxHoldsNoHostile() {
        // The quest is parsed through its codec from JSON, so getOrThrow fails the test if the
        // definition no longer matches the schema.
        QuestDef def = QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("""
                {"displayName": "Clear the fort", "steps": [{"id": "clear",
                 "objectives": [{"type": "clear_structure", "structure": "zz_fort"}],
                 "resolution": {"type": "AUTO"}}]}""")).getOrThrow();
        QuestDefinitions.registerRuntime(QUEST, def);
        ServerPlayer p = host.login("fortClearer", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        // The fort's origin is at 4200, 60, 4200; the teleports and the zombie are placed relative
        // to it.
        RaidData.get(raid).setWorldSchematics(List.of(
                new WorldSchematic(4200, 60, 4200, "zz_fort", 0, false, 0, false, "", 0, 10, 10, 12)));
        QuestJournal j = ModAttachments.getQuestJournal(p);
        // Starts the quest straight on its "clear" step; setData writes the journal back to the
        // player's attachment.
        j.active.add(new QuestJournal.Active(QUEST, "clear", List.of(0), Map.of()));
        p.setData(ModAttachments.QUEST_JOURNAL.get(), j);
        // Thirty blocks east of the origin: close enough to count once the fort is empty.
        p.teleportTo(raid, 4230.5, 60, 4200.5, Set.of(), 0, 0, true);
        Zombie guard = (Zombie) EntityTypes.ZOMBIE.create(raid, EntitySpawnReason.EVENT);
        // Five blocks from the origin, inside the fort, so the structure still holds a hostile.
        guard.snapTo(4205.5, 62, 4200.5, 0, 0);
        raid.addFreshEntity(guard);

        StructureClear.tick(raid);
        // wantsRaidAction staying true means the clear objective has not been credited yet.
        assertTrue(QuestManager.wantsRaidAction(p, StructureClear.actionFor("zz_fort")), "a zombie still holds it");
        guard.discard();
        // Sixty blocks out: with no hostile left, this tick must still not credit the player at
        // this distance.
        p.teleportTo(raid, 4260.5, 60, 4200.5, Set.of(), 0, 0, true);
        StructureClear.tick(raid);
        assertTrue(QuestManager.wantsRaidAction(p, StructureClear.actionFor("zz_fort")), "too far to count");
        p.teleportTo(raid, 4230.5, 60, 4200.5, Set.of(), 0, 0, true);
        StructureClear.tick(raid);
        // Back at thirty blocks with no hostile inside, the tick credits the action and the step
        // no longer wants it.
        assertFalse(QuestManager.wantsRaidAction(p, StructureClear.actionFor("zz_fort")), "cleared");
    }
}
