package com.renrito.exfilcraft.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.quest.objective.CollectItemsObjective;
import com.renrito.exfilcraft.quest.reward.GiveEmeraldsReward;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Quest files and their codecs, accepting, signals advancing steps, rewards and abandoning. */
class QuestRulesTest {
    static { Net.host(); } // the objective and reward types register at boot

    private static QuestDef parse(String json) {
        return QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    // A bad file is refused either as a codec error or, for an unknown type id, by the exception the codec throws.
    private static boolean rejected(String json) {
        try {
            return QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).isError();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    private static final String HUNT = """
            {"displayName": "Zombie Hunt",
             "steps": [
               {"id": "hunt", "objectives": [{"type": "kill_entities", "entity": "minecraft:zombie", "count": 2}],
                "onAccepted": [{"type": "give_emeralds", "count": 2}],
                "rewards": [{"type": "set_flag", "flag": "exfilcraft:hunted"}],
                "next": "report"},
               {"id": "report", "objectives": [{"type": "kill_entities", "entity": "minecraft:skeleton", "count": 1}]}
             ],
             "rewards": [{"type": "give_xp", "levels": 3}]}""";

    @Test
    void theDataPackQuestActorAndNpcLoad() {
        Net.host();
        QuestDef def = QuestDefinitions.get("exfilcraft:iron_for_the_smith");
        assertNotNull(def, "id taken from the file name");
        assertEquals("Iron for the Smith", def.displayName());
        assertEquals("market_merchant:weaponsmith", def.offeredBy().orElseThrow());
        QuestStep step = def.firstStep();
        assertEquals(QuestResolution.Kind.TURN_IN, step.resolution().kind());
        assertTrue(step.objectives().get(0) instanceof CollectItemsObjective);
        assertTrue(def.rewards().get(0) instanceof GiveEmeraldsReward);
        assertTrue(QuestDefinitions.poolFor("exfilcraft:iron_for_the_smith").contains("iron_for_the_smith"));
        assertEquals("Weaponsmith", QuestActors.nameOf("market_merchant:weaponsmith"));
    }

    @Test
    void codecsRejectUnknownTypesAndUntargetedKills() {
        assertTrue(rejected(HUNT.replace("set_flag", "no_such_reward")));
        assertTrue(rejected(HUNT.replace("\"kill_entities\"", "\"no_such_objective\"")));
        assertTrue(rejected(HUNT.replace("\"entity\": \"minecraft:zombie\", ", "")), "a kill objective needs an entity or id");
        assertTrue(rejected(HUNT.replace("\"displayName\": \"Zombie Hunt\",", "")), "a quest needs a name");
        QuestDef def = parse(HUNT);
        assertEquals(2, def.steps().size());
        assertEquals(QuestResolution.Kind.AUTO, def.steps().get(0).resolution().kind());
        QuestDef again = parse(QuestDef.CODEC.encodeStart(JsonOps.INSTANCE, def).getOrThrow().toString());
        assertEquals(def.steps().get(1).id(), again.steps().get(1).id());
        assertEquals(def.rewards().size(), again.rewards().size());
    }

    @Test
    void killSignalsAdvanceAutoStepsAndPayStepThenQuestRewards() {
        QuestDefinitions.registerRuntime("test_zombie_hunt", parse(HUNT));
        ServerPlayer p = Net.player("questHunt");
        assertTrue(QuestManager.accept(p, "test_zombie_hunt"));
        assertFalse(QuestManager.accept(p, "test_zombie_hunt"), "already active");
        assertEquals(2, Net.count(p, Items.EMERALD), "entry reward on accept");

        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.SKELETON, null, true));
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ZOMBIE, null, true));
        assertEquals("hunt", QuestManager.currentStepId(p, "test_zombie_hunt"));
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ZOMBIE, null, true));
        assertEquals("report", QuestManager.currentStepId(p, "test_zombie_hunt"));
        assertTrue(QuestUnlocks.has(p, "exfilcraft:hunted"), "step reward");
        assertEquals(0, p.experienceLevel);

        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.SKELETON, null, true));
        assertFalse(QuestManager.hasActive(p, "test_zombie_hunt"));
        assertTrue(ModAttachments.getQuestJournal(p).completed.contains("test_zombie_hunt"));
        assertEquals(3, p.experienceLevel, "quest reward");
        assertTrue(Net.said(p).contains("Quest complete: Zombie Hunt"));
        assertFalse(QuestManager.accept(p, "test_zombie_hunt"), "completed quests are not retaken");
    }

    @Test
    void abandoningKeepsEntryRewardsPaidOnceAndUnknownQuestsAreRefused() {
        QuestDefinitions.registerRuntime("test_zombie_hunt_2", parse(HUNT));
        ServerPlayer p = Net.player("questAbandon");
        assertFalse(QuestManager.accept(p, "no_such_quest"));
        assertTrue(Net.said(p).contains("Unknown quest: no_such_quest"));
        assertTrue(QuestManager.accept(p, "exfilcraft:test_zombie_hunt_2"));
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ZOMBIE, null, true));
        assertTrue(QuestManager.abandon(p, "test_zombie_hunt_2"));
        assertFalse(QuestManager.abandon(p, "test_zombie_hunt_2"));
        assertTrue(QuestManager.accept(p, "test_zombie_hunt_2"));
        assertEquals(2, Net.count(p, Items.EMERALD), "entry emeralds are not paid twice");
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ZOMBIE, null, true));
        assertEquals("hunt", QuestManager.currentStepId(p, "test_zombie_hunt_2"), "progress restarted");
    }

    @Test
    void rewardsGiveItemsPotionsPointsUnlocksAndAFollowOnQuest() {
        QuestDefinitions.registerRuntime("test_reward_next", parse(HUNT.replace("Zombie Hunt", "Next Job")));
        QuestDefinitions.registerRuntime("test_rewards", parse("""
                {"displayName": "Paid Well", "steps": [{"id": "go",
                  "objectives": [{"type": "raid_action", "action": "test_reward_go"}]}],
                 "rewards": [{"type": "give_items", "items": [{"item": "minecraft:arrow", "count": 70}]},
                             {"type": "give_potion", "potion": "minecraft:swiftness", "count": 2, "splash": true},
                             {"type": "give_faction_points", "count": 12},
                             {"type": "unlock_shop_offer", "offer": "secret_map"},
                             {"type": "offer_quest", "quest": "test_reward_next"}]}"""));
        ServerPlayer p = Net.player("questRewards");
        ModAttachments.get(p).faction = "sheep";
        long score = com.renrito.exfilcraft.faction.FactionScoreData.get(Net.host().server())
                .scoreOf(com.renrito.exfilcraft.faction.Faction.SHEEP);
        assertTrue(QuestManager.accept(p, "test_rewards"));
        QuestManager.raidAction(p, "some_other_action");
        assertTrue(QuestManager.hasActive(p, "test_rewards"));
        QuestManager.raidAction(p, "test_reward_go");
        assertFalse(QuestManager.hasActive(p, "test_rewards"));
        assertEquals(70, Net.count(p, Items.ARROW));
        assertEquals(2, Net.count(p, Items.SPLASH_POTION));
        assertEquals(score + 12, com.renrito.exfilcraft.faction.FactionScoreData.get(Net.host().server())
                .scoreOf(com.renrito.exfilcraft.faction.Faction.SHEEP), "authored points replace the blanket quest points");
        assertTrue(QuestUnlocks.has(p, "shop_offer:secret_map"));
        assertTrue(QuestManager.hasActive(p, "test_reward_next"), "the follow-on quest is taken");
    }

    @Test
    void aTimedQuestLapsesWhenItsMinutesRunOut() {
        QuestDefinitions.registerRuntime("test_timed", parse(HUNT.replace("\"rewards\": [{\"type\": \"give_xp\"",
                "\"expires\": {\"minutes\": 2}, \"rewards\": [{\"type\": \"give_xp\"")));
        ServerPlayer p = Net.player("questTimed");
        assertTrue(QuestManager.accept(p, "test_timed"));
        QuestDef def = QuestDefinitions.get("test_timed");
        assertEquals(120, QuestExpiry.secondsLeft(p, def, "test_timed"));
        com.renrito.exfilcraft.data.QuestJournal j = ModAttachments.getQuestJournal(p);
        com.renrito.exfilcraft.data.QuestJournal.Anchor a = j.acceptedAt.get("test_timed");
        j.acceptedAt.put("test_timed", new com.renrito.exfilcraft.data.QuestJournal.Anchor(
                a.clockTime(), a.gameTime() - 1200, a.raidWindow()));
        QuestExpiry.sweep(p);
        assertTrue(QuestManager.hasActive(p, "test_timed"));
        assertEquals(60, QuestExpiry.secondsLeft(p, def, "test_timed"));
        j.acceptedAt.put("test_timed", new com.renrito.exfilcraft.data.QuestJournal.Anchor(
                a.clockTime(), a.gameTime() - 2400, a.raidWindow()));
        QuestExpiry.sweep(p);
        assertFalse(QuestManager.hasActive(p, "test_timed"));
        assertFalse(ModAttachments.getQuestJournal(p).completed.contains("test_timed"));
        assertTrue(Net.said(p).contains("Quest expired: Zombie Hunt"));
    }

    @Test
    void nearbyGiversShowAnIndicatorResentOnlyWhenItChanges() {
        QuestDefinitions.registerRuntime("test_signposted", parse("""
                {"displayName": "Signposted", "offeredBy": "npc:test_sign", "steps": [{"id": "s",
                  "offerIndicator": "!", "activeIndicator": "...",
                  "objectives": [{"type": "raid_action", "action": "never_sent"}],
                  "resolution": {"type": "TURN_IN", "target": "npc:test_sign"}}]}"""));
        ServerPlayer p = Net.inLobby("questIndicators");
        net.minecraft.world.entity.npc.villager.Villager v = new net.minecraft.world.entity.npc.villager.Villager(
                EntityTypes.VILLAGER, p.level());
        v.setPos(p.getX() + 2, p.getY(), p.getZ());
        QuestActors.stamp(v, "npc:test_sign");
        // The lobby keeps one job-less villager per profession (its 20-tick pass discards the later ones), so
        // an unemployed villager another test left there would get this one discarded before it is shown.
        ((net.minecraft.server.level.ServerLevel) p.level()).getEntities(
                net.minecraft.world.level.entity.EntityTypeTest.forClass(net.minecraft.world.entity.npc.villager.Villager.class),
                x -> com.renrito.exfilcraft.lobby.LobbyVillagers.jobOf(x).isEmpty()
                        && !com.renrito.exfilcraft.lobby.LobbyVillagers.isFactionOfficer(x)
                        && x.getVillagerData().profession().equals(v.getVillagerData().profession()))
                .forEach(net.minecraft.world.entity.Entity::discard);
        p.level().addFreshEntity(v);
        // The player starts tracking the villager beside them (the lobby's own givers, tracked on arrival, may
        // have been pushed a tick before).
        Ticking.until(() -> {
            List<com.renrito.exfilcraft.network.NpcIndicatorsPayload> got =
                    Net.got(p, com.renrito.exfilcraft.network.NpcIndicatorsPayload.class);
            return !got.isEmpty() && got.getLast().entries().stream().anyMatch(e -> e.entityId() == v.getId());
        });
        List<com.renrito.exfilcraft.network.NpcIndicatorsPayload> sent =
                Net.got(p, com.renrito.exfilcraft.network.NpcIndicatorsPayload.class);
        int n = sent.size();
        String offer = sent.get(n - 1).entries().stream().filter(e -> e.entityId() == v.getId())
                .findFirst().orElseThrow().text();
        assertFalse(offer.isEmpty());

        QuestIndicators.invalidate(p);
        QuestIndicators.tick(Net.host().server());
        assertEquals(n, Net.got(p, com.renrito.exfilcraft.network.NpcIndicatorsPayload.class).size(), "unchanged: not resent");
        assertTrue(QuestManager.accept(p, "test_signposted"));
        QuestIndicators.invalidate(p);
        QuestIndicators.tick(Net.host().server());
        sent = Net.got(p, com.renrito.exfilcraft.network.NpcIndicatorsPayload.class);
        assertEquals(n + 1, sent.size());
        String active = sent.get(n).entries().stream().filter(e -> e.entityId() == v.getId())
                .findFirst().orElseThrow().text();
        assertTrue(offer.contains("!") && active.contains("..."), offer + " / " + active);
    }

    @Test
    void monsterContainerAndFactionObjectivesCountOnlyTheirOwnSignals() {
        QuestDefinitions.registerRuntime("test_mixed", parse("""
                {"displayName": "Mixed Bag", "steps": [{"id": "all", "objectives": [
                  {"type": "kill_monsters", "count": 2},
                  {"type": "open_container", "loot_table": "minecraft:chests/simple_dungeon"},
                  {"type": "join_faction", "faction": "squid"}]}]}"""));
        ServerPlayer p = Net.player("questMixed");
        assertTrue(QuestManager.accept(p, "test_mixed"));
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.VILLAGER, null, false));
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ZOMBIE, null, true));
        QuestManager.signal(p, new QuestSignal.Kill(EntityTypes.ZOMBIE, null, true));
        QuestManager.openContainer(p, net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                net.minecraft.resources.Identifier.parse("minecraft:chests/desert_pyramid")));
        assertEquals(List.of(2, 0, 0), ModAttachments.getQuestJournal(p).find("test_mixed").progress());
        QuestManager.openContainer(p, net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                net.minecraft.resources.Identifier.parse("minecraft:chests/simple_dungeon")));
        ModAttachments.get(p).faction = "pig";
        QuestManager.tickLocation(p);
        assertTrue(QuestManager.hasActive(p, "test_mixed"), "the wrong faction");
        ModAttachments.get(p).faction = "squid";
        QuestManager.tickLocation(p);
        assertFalse(QuestManager.hasActive(p, "test_mixed"));
        assertTrue(ModAttachments.getQuestJournal(p).completed.contains("test_mixed"));
    }
}
