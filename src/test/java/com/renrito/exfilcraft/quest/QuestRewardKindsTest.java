/*
 * Checks the completion rewards a quest pays through QuestManager. Each test registers one-step
 * quests whose only objective is a raid action named finish_ plus the quest id, sends that action,
 * then inspects the player's inventory, attachments or the world. The helpers work together: quest
 * builds and registers the definition, complete accepts it and fires the finishing action, and
 * first and level read back the item and enchantment that a reward produced.
 */
package com.renrito.exfilcraft.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBanners;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Completion rewards not covered elsewhere: enchanted items, faction banner and cape, spawned mobs. */
class QuestRewardKindsTest {

    /** Registers a one-step quest finished by the raid action "finish_&lt;id&gt;", paying {@code rewards}. */
    private static String quest(String id, String rewards) {
        Net.host();
        QuestDefinitions.registerRuntime(id, QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"displayName\": \"" + id + "\", \"steps\": [{\"id\": \"s\", \"objectives\": [{\"type\": \"raid_action\","
                        + " \"action\": \"finish_" + id + "\"}]}], \"rewards\": " + rewards + "}")).getOrThrow());
        return id;
    }

    /**
     * Accepts, sends the finishing raid action and asserts the id landed in the journal's
     * completed set, so every test inspects an already paid-out quest.
     */
    private static void complete(ServerPlayer p, String id) {
        assertTrue(QuestManager.accept(p, id));
        QuestManager.raidAction(p, "finish_" + id);
        assertTrue(ModAttachments.getQuestJournal(p).completed.contains(id));
    }

    /**
     * Returns the level of the enchantment with the given id in ench, or 0 when it is absent, by
     * matching each entry's holder against a resource key built from the id.
     */
    private static int level(ItemEnchantments ench, String id) {
        return ench.entrySet().stream().filter(e -> e.getKey().is(ResourceKey.create(Registries.ENCHANTMENT,
                Identifier.parse(id)))).mapToInt(e -> e.getIntValue()).findFirst().orElse(0);
    }

    /**
     * Returns the stack in the first inventory slot, scanning in index order, that holds the item,
     * and fails the test if no slot does.
     */
    private static ItemStack first(ServerPlayer p, net.minecraft.world.item.Item item) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) return p.getInventory().getItem(i);
        }
        throw new AssertionError("no " + item);
    }

    @Test
    void enchantedItemsCarryTheirEnchantsAndBooksStoreThem() {
        String id = quest("test_enchanted", """
                [{"type": "give_enchanted_item", "item": "minecraft:iron_sword",
                  "enchantments": [{"enchantment": "minecraft:sharpness", "level": 3}, {"enchantment": "minecraft:no_such"}]},
                 {"type": "give_enchanted_item", "item": "minecraft:enchanted_book", "count": 0,
                  "enchantments": [{"enchantment": "minecraft:mending"}]}]""");
        ServerPlayer p = Net.player("questEnchanted");
        complete(p, id);
        ItemStack sword = first(p, Items.IRON_SWORD);
        // The sword carries sharpness at the authored level 3 under the ENCHANTMENTS component.
        assertEquals(3, level(sword.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY), "minecraft:sharpness"));
        assertEquals(1, sword.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).size(),
                "an unknown enchantment is skipped");
        ItemStack book = first(p, Items.ENCHANTED_BOOK);
        assertEquals(1, book.getCount(), "a zero count still gives one");
        // The mending entry names no level, and the book ends up at level 1, stored under
        // STORED_ENCHANTMENTS while its ENCHANTMENTS component stays empty.
        assertEquals(1, level(book.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY), "minecraft:mending"));
        assertTrue(book.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty());
    }

    @Test
    void factionBannerAndCapeGoOnlyToFactionMembers() {
        String id = quest("test_faction_gear", """
                [{"type": "give_faction_banner"}, {"type": "give_faction_cape", "tier": 1}]""");
        ServerPlayer loner = Net.player("questGearLoner");
        complete(loner, id);
        assertEquals(0, factionBanners(loner), "no faction, no banner");
        // Every faction's tier-1 cape is counted for the loner, so no faction's cape can slip
        // through.
        for (Faction f : Faction.values()) assertEquals(0, Net.count(loner, ModItems.capeFor(f, 1)), "no faction, no cape");

        ServerPlayer p = Net.player("questGearMember");
        ModAttachments.get(p).faction = "rabbit";
        complete(p, id);
        assertEquals(1, Net.count(p, ModItems.capeFor(Faction.RABBIT, 1)));
        // The member gets the rabbit cape item and has the cape attachment's factionId set to
        // rabbit.
        assertEquals("rabbit", ModAttachments.getCape(p).factionId);
        assertEquals(1, factionBanners(p));
        // FactionBanners.create is used here only for its item type, so first finds the banner
        // stack the reward gave and factionOfItem reads its faction back.
        assertEquals(Faction.RABBIT, FactionBanners.factionOfItem(first(p, FactionBanners.create(Faction.RABBIT,
                p.level().registryAccess()).getItem())));
    }

    /**
     * Adds up stack counts across all inventory slots for the stacks that factionOfItem maps to
     * some faction.
     */
    private static int factionBanners(ServerPlayer p) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (FactionBanners.factionOfItem(s) != null) n += s.getCount();
        }
        return n;
    }

    @Test
    void spawnedMobsAppearAroundTheCompleterOrNowhereForAnUnknownDimension() {
        String here = quest("test_spawn_here", """
                [{"type": "spawn_entity", "entity": "minecraft:zombie", "count": 2, "radius": 0}]""");
        String nowhere = quest("test_spawn_nowhere", """
                [{"type": "spawn_entity", "entity": "minecraft:zombie", "in": "no_such_place"}]""");
        ServerPlayer p = Net.player("questSpawn");
        // The overworld, as the Market and homes keep hostiles out.
        ServerLevel world = p.level().getServer().overworld();
        p.teleportTo(world, 500.5, 64, 500.5, Set.of(), 0, 0, true);
        // A box from 496 to 505 on x and z, at full height, around the teleport point 500.5,
        // 500.5, where spawns with radius 0 should land.
        AABB around = new AABB(496, 0, 496, 505, 320, 505);
        int before = world.getEntitiesOfClass(Zombie.class, around, z -> true).size();
        // The unknown dimension no_such_place spawns nothing, leaving the count at its starting
        // value.
        complete(p, nowhere);
        assertEquals(before, world.getEntitiesOfClass(Zombie.class, around, z -> true).size());
        complete(p, here);
        // Only exact zombie types are counted afterwards, since getEntitiesOfClass with
        // Zombie.class also matches its subclasses.
        assertEquals(before + 2, world.getEntitiesOfClass(Zombie.class, around,
                z -> z.getType() == EntityTypes.ZOMBIE).size());
    }
    @Test
    void aSchematicRewardIsSealedForItsCategoryAndTierOrSkippedWhenNoneCanBeRead() {
        // Three schematic rewards are authored but only one schematic results; the checks then
        // read its category and tier components.
        String id = quest("test_schematic", """
                [{"type": "give_schematic", "category": "ARMOR", "tier": 2},
                 {"type": "give_schematic", "category": "BOOKS", "tier": 1},
                 {"type": "give_schematic", "category": "no_such", "tier": 1}]""");
        ServerPlayer p = Net.player("questSchematic");
        complete(p, id);
        net.minecraft.world.item.Item schematic = ModItems.CRYPTIC_SCHEMATIC.get();
        assertEquals(1, Net.count(p, schematic), "books can never be read, an unknown category is skipped");
        ItemStack got = first(p, schematic);
        assertEquals("ARMOR", got.get(com.renrito.exfilcraft.registry.ModDataComponents.SCHEMATIC_CATEGORY.get()));
        assertEquals(2, got.get(com.renrito.exfilcraft.registry.ModDataComponents.SCHEMATIC_TIER.get()));
    }
}
