/*
 * Checks two kinds of quest data lookup. The first is the lost_scout quest NPC spawn definition
 * loaded from data, with the values it ends up with and the raid maps it is placed on. The second
 * is the actor ids QuestActors derives for villagers, which quests and dialogs share. The second
 * test changes one villager's profession, trader tag and stamp in turn and rereads its id after
 * each change, so the asserts also fix which source of an id wins.
 */
package com.renrito.exfilcraft.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.raid.RaidMapRegistry;

import org.junit.jupiter.api.Test;

/** quest_npcs files (defaults, placement by map id or content) and the actor ids that name characters. */
class QuestNpcDataTest {

    @Test
    void aQuestNpcFileLoadsWithDefaultsAndIsPlacedByMapContent() {
        Net.host();
        NpcSpawnDef scout = NpcSpawnDef.byId("lost_scout");
        assertNotNull(scout, "data/exfilcraft/quest_npcs/lost_scout.json");
        assertEquals("Lost Scout", scout.displayName());
        assertEquals(0.3, scout.chance());
        assertTrue(scout.invulnerable() && scout.stationary() && !scout.tracked());
        // Placement follows map content: the overworld map and phoenix, which carries overworld
        // content, list the scout, while the nether map does not.
        assertTrue(NpcSpawnDef.forMap(RaidMapRegistry.get("overworld").orElseThrow()).contains(scout));
        assertTrue(NpcSpawnDef.forMap(RaidMapRegistry.get("phoenix").orElseThrow()).contains(scout),
                "phoenix has overworld content");
        assertFalse(NpcSpawnDef.forMap(RaidMapRegistry.get("nether").orElseThrow()).contains(scout));

        // A markerType of Tracked turns tracked() on, and a lone quest id given for
        // mapRequiresQuest is read as a one-element list.
        NpcSpawnDef gated = NpcSpawnDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"id\": \"x\", \"markerType\": \"Tracked\", \"mapRequiresQuest\": \"a_quest\"}")).getOrThrow();
        assertTrue(gated.tracked());
        assertEquals(java.util.List.of("a_quest"), gated.mapRequiresQuest(), "one quest id or a list");
    }
    @Test
    void actorIdsNameTheSameCharacterTheSameWayForQuestsAndDialogs() {
        net.minecraft.server.level.ServerLevel lobby = Net.lobby();
        net.minecraft.world.entity.npc.villager.Villager v = new net.minecraft.world.entity.npc.villager.Villager(
                net.minecraft.world.entity.EntityTypes.VILLAGER, lobby);
        assertEquals(null, QuestActors.idOf(v), "a jobless villager is nobody to talk to");
        v.setVillagerData(v.getVillagerData().withProfession(v.registryAccess(),
                net.minecraft.world.entity.npc.villager.VillagerProfession.LIBRARIAN));
        assertEquals("market_merchant:librarian", QuestActors.idOf(v));
        // The second villager copies the librarian data but lives in the overworld, not the lobby
        // level, so only its level differs from the first.
        net.minecraft.world.entity.npc.villager.Villager away = new net.minecraft.world.entity.npc.villager.Villager(
                net.minecraft.world.entity.EntityTypes.VILLAGER, Net.host().server().overworld());
        away.setVillagerData(v.getVillagerData());
        assertEquals(null, QuestActors.idOf(away), "merchants trade in the Outpost only");
        // The order of these steps checks precedence: a stamped id beats the trader tag, which in
        // turn beats the profession-based merchant id.
        v.getPersistentData().putBoolean("exfilcraft:trader", true);
        assertEquals("plot_trader", QuestActors.idOf(v));
        QuestActors.stamp(v, "npc:lost_scout");
        assertEquals("npc:lost_scout", QuestActors.idOf(v), "a stamped id wins");

        // nameOf accepts a daily quest id as well as an actor id: daily quest 0 resolves to the
        // Plot Trader, and the weapon_smith suffix becomes Weapon Smith.
        assertEquals("Plot Trader", QuestActors.nameOf(com.renrito.exfilcraft.shop.DailyQuests.questId(0)));
        assertEquals("Weapon Smith", QuestActors.nameOf("market_merchant:weapon_smith"));
    }
}
