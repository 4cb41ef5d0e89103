package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.LeaderZombie;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Rolls a Leader Zombie's loot table a second time on its death, adding the
 * extra items to its drops.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LeaderZombieDropHandler {
    private LeaderZombieDropHandler() {}

    @SubscribeEvent
    public static void onLeaderDrops(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        // The loot table calls live on Mob, so any other living entity is skipped.
        if (!(mob instanceof Mob zombie)) return;
        if (!LeaderZombie.is(mob)) return;
        if (!event.isRecentlyHit()) return; // only when a player recently hit it
        if (!(mob.level() instanceof ServerLevel level)) return;

        Optional<ResourceKey<LootTable>> table = zombie.getLootTable();
        // A mob with no loot table gets no second roll.
        if (table.isEmpty()) return;

        // Rolled stacks go into the event's drop list, not straight into the world. Other drop
        // handlers see them, and they spawn half a block above the mob's feet.
        zombie.dropFromLootTable(level, event.getSource(), true, table.get(), stack -> {
            if (stack.isEmpty()) return;
            // Appended to the same collection the mob's own drops landed in.
            event.getDrops().add(new ItemEntity(
                    level, mob.getX(), mob.getY() + 0.5, mob.getZ(), stack));
        });
    }
}
