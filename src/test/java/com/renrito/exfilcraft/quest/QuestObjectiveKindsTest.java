/*
 * Drives QuestManager through objective types other than plain kills. Each test registers a
 * one-step quest at runtime and accepts it for a fresh test player. It then feeds the calls that
 * should and should not move the quest: location ticks, raid actions, extraction, signals and
 * turn-ins at a giver. The tests also fix which trigger checks each objective, since an objective
 * met at the wrong moment, such as a package held during a raid action, must leave the quest
 * active. Two helpers build the villagers and goat horns that the escort and horn tests place.
 */
package com.renrito.exfilcraft.quest;

import static com.renrito.exfilcraft.quest.Givers.done;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Objective kinds beyond kills: packages and escorts at extraction, brought mobs, horns, imprints, clears, contribution,
 * visits, raid scope. */
class QuestObjectiveKindsTest {

    /**
     * Wraps stepJson in a quest whose displayName is its id and registers it under that id, after
     * Net.host() so the objective types exist before the codec reads them.
     */
    private static void register(String id, String stepJson) {
        Net.host();
        QuestDefinitions.registerRuntime(id, QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"displayName\": \"" + id + "\", \"steps\": [" + stepJson + "]}")).getOrThrow());
    }

    @Test
    void aPackageCountsOnlyIfCarriedAtTheMomentOfExtraction() {
        register("test_package", """
                {"id": "carry", "objectives": [{"type": "exfil_with_items",
                  "items": [{"item": "minecraft:gold_ingot", "count": 3}]}]}""");
        ServerPlayer p = Net.player("questPackage");
        assertTrue(QuestManager.accept(p, "test_package"));
        Net.give(p, new ItemStack(Items.GOLD_INGOT, 3));
        QuestManager.tickLocation(p);
        QuestManager.raidAction(p, "exfil");
        assertTrue(QuestManager.hasActive(p, "test_package"), "only an extraction checks the package");
        // Clearing first makes the count exact: two ingots fall short of three at this extraction,
        // then one more brings the held total to three at the next.
        p.getInventory().clearContent();
        Net.give(p, new ItemStack(Items.GOLD_INGOT, 2));
        QuestManager.onExtract(p);
        assertTrue(QuestManager.hasActive(p, "test_package"), "two of three");
        Net.give(p, new ItemStack(Items.GOLD_INGOT, 1));
        QuestManager.onExtract(p);
        assertTrue(done(p, "test_package"));
        assertEquals(3, Net.count(p, Items.GOLD_INGOT), "the package is not taken");
    }

    @Test
    void factionContributionReadsTheLifetimeTotalOnEachLocationCheck() {
        register("test_contribute", """
                {"id": "give", "objectives": [{"type": "faction_contribution", "tier": 1}]}""");
        ServerPlayer p = Net.player("questContribute");
        ModAttachments.get(p).faction = "turtle";
        assertTrue(QuestManager.accept(p, "test_contribute"));
        // Progress stores the faction's lifetime points as read on the location tick, so the 60
        // added shows up as 60 rather than as a step count.
        FactionPoints.add(Net.host().server(), Faction.TURTLE, 60, p);
        QuestManager.tickLocation(p);
        assertEquals(List.of(60), ModAttachments.getQuestJournal(p).find("test_contribute").progress());
        // The extra 50 only lands in progress when tickLocation reads the total again.
        FactionPoints.add(Net.host().server(), Faction.TURTLE, 50, p);
        QuestManager.raidAction(p, "anything");
        assertTrue(QuestManager.hasActive(p, "test_contribute"), "only a location check re-reads the total");
        QuestManager.tickLocation(p);
        assertTrue(done(p, "test_contribute"), "110 of the 100 the first cape tier needs");
    }

    @Test
    void aVisitNeedsTheRightDimensionAndHeight() {
        register("test_visit", """
                {"id": "go", "objectives": [{"type": "visit", "dimension": "lobby", "minY": 100}]}""");
        ServerPlayer p = Net.player("questVisit");
        assertTrue(QuestManager.accept(p, "test_visit"));
        // Teleporting within the player's own level keeps the dimension wrong, so y 150 clears
        // minY 100 without meeting the objective.
        p.teleportTo(p.level(), p.getX(), 150, p.getZ(), Set.of(), 0, 0, true);
        QuestManager.tickLocation(p);
        assertTrue(QuestManager.hasActive(p, "test_visit"), "high up, but at home");
        p.teleportTo(Net.lobby(), 0.5, 64, 0.5, Set.of(), 0, 0, true);
        QuestManager.tickLocation(p);
        assertTrue(QuestManager.hasActive(p, "test_visit"), "in the Outpost, but too low");
        // Only the lobby at y 120 meets both the dimension and the minY of 100.
        p.teleportTo(Net.lobby(), 0.5, 120, 0.5, Set.of(), 0, 0, true);
        QuestManager.tickLocation(p);
        assertTrue(done(p, "test_visit"));
    }

    @Test
    void raidScopedCountsOnlyGrowInTheirDimensionAndAreLostOnExtraction() {
        register("test_raid_scope", """
                {"id": "hunt", "scope": "RAID", "in": ["lobby"],
                 "objectives": [{"type": "kill_entities", "entity": "minecraft:zombie", "count": 2}]}""");
        ServerPlayer p = Net.player("questRaidScope");
        assertTrue(QuestManager.accept(p, "test_raid_scope"));
        // These two kills happen before any teleport, outside the lobby the step is scoped to, so
        // they are ignored.
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ZOMBIE, null, true));
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ZOMBIE, null, true));
        assertTrue(QuestManager.hasActive(p, "test_raid_scope"), "kills at home do not count");
        p.teleportTo(Net.lobby(), 0.5, 64, 0.5, Set.of(), 0, 0, true);
        // One kill in the lobby makes a run count of 1, which onExtract then discards; the kill
        // after it starts again at 1 of 2, so the quest stays active.
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ZOMBIE, null, true));
        QuestManager.onExtract(p);
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ZOMBIE, null, true));
        assertTrue(QuestManager.hasActive(p, "test_raid_scope"), "the count before extracting was dropped");
        assertEquals(List.of(0), ModAttachments.getQuestJournal(p).find("test_raid_scope").progress(),
                "run counts are not saved in the journal");
        // The player is still in the lobby after onExtract here, so this second kill after
        // extracting reaches 2 of 2.
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ZOMBIE, null, true));
        assertTrue(done(p, "test_raid_scope"));
    }
    @Test
    void aBroughtMobMustStandCloseAtTheTurnInAndIsTakenThen() {
        register("test_bring", """
                {"id": "bring", "objectives": [{"type": "bring_entity", "entity": "minecraft:sheep", "radius": 6}],
                 "resolution": {"type": "TURN_IN", "target": "npc:test_shepherd"}}""");
        ServerPlayer p = Net.inLobby("questBring");
        assertTrue(QuestManager.accept(p, "test_bring"));
        net.minecraft.world.entity.animal.sheep.Sheep sheep =
                new net.minecraft.world.entity.animal.sheep.Sheep(EntityTypes.SHEEP, p.level());
        // Twelve blocks east is outside the radius of 6; three blocks is inside, and only then
        // does the giver id decide the turn-in.
        sheep.setPos(p.getX() + 12, p.getY(), p.getZ());
        p.level().addFreshEntity(sheep);
        QuestManager.turnIn(p, "npc:test_shepherd");
        assertTrue(QuestManager.hasActive(p, "test_bring"), "too far away");
        sheep.setPos(p.getX() + 3, p.getY(), p.getZ());
        QuestManager.turnIn(p, "npc:somebody_else");
        assertTrue(QuestManager.hasActive(p, "test_bring"), "turned in at the wrong giver");
        QuestManager.turnIn(p, "npc:test_shepherd");
        assertTrue(done(p, "test_bring"));
        assertTrue(sheep.isRemoved(), "the sheep is handed over");
    }

    @Test
    void clearingCountsOnlyForTheNamedStructure() {
        register("test_clear", """
                {"id": "clear", "objectives": [{"type": "clear_structure", "structure": "test_keep"}]}""");
        ServerPlayer p = Net.player("questClear");
        assertTrue(QuestManager.accept(p, "test_clear"));
        // StructureClear.actionFor turns a structure id into its raid action string, so clearing
        // test_other sends a different action than the objective waits for.
        QuestManager.raidAction(p, com.renrito.exfilcraft.raid.StructureClear.actionFor("test_other"));
        assertTrue(QuestManager.hasActive(p, "test_clear"));
        QuestManager.raidAction(p, com.renrito.exfilcraft.raid.StructureClear.actionFor("test_keep"));
        assertTrue(done(p, "test_clear"));
    }
    @Test
    void anEscortCountsOnlyTheStampedCharacterNearbyAtExtractionAndIsHandedOver() {
        register("test_escort", """
                {"id": "escort", "objectives": [{"type": "exfil_with_entity", "entity": "minecraft:villager",
                  "id": "npc:test_escort", "deliver": "consume", "radius": 6}]}""");
        ServerPlayer p = Net.inLobby("questEscort");
        assertTrue(QuestManager.accept(p, "test_escort"));
        // The stranger stands 2 blocks away, inside radius 6 but unstamped, while the stamped
        // escort starts at 12, outside it, so the first extraction finds no match.
        net.minecraft.world.entity.npc.villager.Villager stranger = villager(p, 2);
        net.minecraft.world.entity.npc.villager.Villager escort = villager(p, 12);
        QuestActors.stamp(escort, "npc:test_escort");
        QuestManager.onExtract(p);
        assertTrue(QuestManager.hasActive(p, "test_escort"), "the escort is left behind; a stranger does not count");
        escort.setPos(p.getX() + 3, p.getY(), p.getZ());
        // With deliver set to consume, the matched escort is removed on completion; the stranger,
        // never matched, stays in the world.
        QuestManager.onExtract(p);
        assertTrue(done(p, "test_escort"));
        assertTrue(escort.isRemoved(), "delivered");
        assertFalse(stranger.isRemoved());
    }

    /**
     * Spawns a villager dx blocks along positive x from the player, on the player's level and at
     * the same height, and returns it.
     */
    private static net.minecraft.world.entity.npc.villager.Villager villager(ServerPlayer p, double dx) {
        var v = new net.minecraft.world.entity.npc.villager.Villager(EntityTypes.VILLAGER, p.level());
        v.setPos(p.getX() + dx, p.getY(), p.getZ());
        p.level().addFreshEntity(v);
        return v;
    }
    @Test
    void goatHornsBankOneOfEachTypeAcrossTurnInsUntilEveryTypeIsIn() {
        register("test_horns", """
                {"id": "horns", "objectives": [{"type": "collect_goat_horns"}],
                 "resolution": {"type": "TURN_IN", "target": "npc:test_horns"}}""");
        ServerPlayer p = Net.player("questHorns");
        assertTrue(QuestManager.accept(p, "test_horns"));
        List<net.minecraft.core.Holder.Reference<net.minecraft.world.item.Instrument>> types = p.level().registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.INSTRUMENT).listElements().toList();
        // The test relies on eight instrument types in the registry, so completion needs one horn
        // of each of the eight.
        assertEquals(8, types.size());
        Net.give(p, horn(types.get(0), 2));
        Net.give(p, horn(types.get(1), 1));
        // Three horns go in, two of type 0 and one of type 1; the turn-in banks one of each and
        // keeps the second type-0 horn, leaving six types missing.
        QuestManager.turnIn(p, "npc:test_horns");
        assertTrue(QuestManager.hasActive(p, "test_horns"));
        assertEquals(1, Net.count(p, Items.GOAT_HORN), "the second horn of a banked type stays");
        Net.give(p, horn(types.get(1), 1));
        // The player now holds the leftover type-0 horn, a duplicate type-1 horn and one each of
        // types 2 to 7, eight in all; banking the six new types finishes the quest and leaves the
        // two duplicates.
        for (int i = 2; i < types.size(); i++) Net.give(p, horn(types.get(i), 1));
        QuestManager.turnIn(p, "npc:test_horns");
        assertTrue(done(p, "test_horns"));
        assertEquals(2, Net.count(p, Items.GOAT_HORN), "duplicates of banked types are kept");
    }

    /**
     * Builds count goat horns whose instrument component is set to the given type, which is what
     * tells one horn type from another.
     */
    private static ItemStack horn(net.minecraft.core.Holder<net.minecraft.world.item.Instrument> type, int count) {
        ItemStack s = new ItemStack(Items.GOAT_HORN, count);
        s.set(net.minecraft.core.component.DataComponents.INSTRUMENT,
                new net.minecraft.world.item.component.InstrumentComponent(type));
        return s;
    }
    @Test
    void anImprintQuestTurnsInOnceTheAtlasHoldsEnoughChunks() {
        register("test_imprint", """
                {"id": "chart", "objectives": [{"type": "imprint_map", "required": 2}],
                 "resolution": {"type": "TURN_IN", "target": "npc:test_surveyor"}}""");
        ServerPlayer p = Net.player("questImprint");
        assertTrue(QuestManager.accept(p, "test_imprint"));
        var atlas = com.renrito.exfilcraft.data.ExplorationAtlasData.get(Net.host().server());
        // Each lockIn call adds one chunk, first (1,1) and then (2,1), to the player's entry in
        // the server's exploration atlas; with 2 required, the first turn-in fails and the second
        // succeeds.
        atlas.lockIn(p.getUUID(), new long[] {net.minecraft.world.level.ChunkPos.asLong(1, 1)}, new int[] {1});
        QuestManager.turnIn(p, "npc:test_surveyor");
        assertTrue(QuestManager.hasActive(p, "test_imprint"), "one chunk of two");
        atlas.lockIn(p.getUUID(), new long[] {net.minecraft.world.level.ChunkPos.asLong(2, 1)}, new int[] {1});
        QuestManager.turnIn(p, "npc:test_surveyor");
        assertTrue(done(p, "test_imprint"));
    }
}
