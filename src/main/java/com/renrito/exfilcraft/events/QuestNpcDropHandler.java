/*
 * Adds item drops when an entity carrying a stamped quest-actor id dies on the server, reading the
 * drop list from the NpcSpawnDef with that id. Each DropSpec is rolled against its chance, its
 * item id is looked up in the item registry, and its count is split into stacks that are appended
 * to the event's drop list.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.quest.DropSpec;
import com.renrito.exfilcraft.quest.NpcSpawnDef;
import com.renrito.exfilcraft.quest.QuestActors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** Drops for quest NPCs, driven by an {@link NpcSpawnDef}'s {@code drops} list and the stamped {@link QuestActors}
 *  id — no per-NPC death hook needed. Runs on {@link LivingDropsEvent}. */
@EventBusSubscriber(modid = "exfilcraft")
public final class QuestNpcDropHandler {

    private QuestNpcDropHandler() {
    }

    @SubscribeEvent
    public static void onQuestNpcDrops(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        if (!(mob.level() instanceof ServerLevel level)) return;
        String id = QuestActors.stampedId(mob);
        if (id == null) return;
        NpcSpawnDef def = NpcSpawnDef.byId(id);
        if (def == null || def.drops().isEmpty()) return;

        for (DropSpec d : def.drops()) {
            // A chance of 1 or more always drops and skips the roll. Otherwise a random value in
            // [0, 1) must fall below the chance, so 0.25 drops on about a quarter of deaths, and a
            // chance of 0 or less never drops.
            if (d.chance() < 1.0 && level.getRandom().nextDouble() >= d.chance()) continue;
            Item item = BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(d.item())).orElse(null);
            // A spec whose item id names no registered item is logged and skipped, and the rest of
            // the list still drops.
            if (item == null) {
                ExfilCraft.LOGGER.warn("Quest NPC {}: 'drops' names '{}', which is not an item", id, d.item());
                continue;
            }
            // Negative counts are clamped to zero, so they add nothing. Splitting at the item's
            // default stack size turns a count of 70 with a limit of 64 into stacks of 64 and 6,
            // each spawned half a block above the mob's position.
            int left = Math.max(0, d.count());
            while (left > 0) { // respect max stack size by splitting
                int n = Math.min(left, item.getDefaultMaxStackSize());
                event.getDrops().add(new ItemEntity(level,
                        mob.getX(), mob.getY() + 0.5, mob.getZ(),
                        new ItemStack(item, n)));
                left -= n;
            }
        }
    }
}
