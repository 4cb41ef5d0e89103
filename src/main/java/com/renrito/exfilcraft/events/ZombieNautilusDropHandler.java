/*
 * On a mob death in a raid level, looks up the mob's registry id and, for the zombie nautilus,
 * adds one zombie nautilus shell to its drops. Outside raid levels, or for any other entity type,
 * the drops are unchanged.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** Zombie nautiluses killed in a raid level drop a zombie nautilus shell. */
@EventBusSubscriber(modid = "exfilcraft")
public final class ZombieNautilusDropHandler {

    private ZombieNautilusDropHandler() {}

    @SubscribeEvent
    public static void onZombieNautilusDrops(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        if (!(mob.level() instanceof ServerLevel level)) return;
        // The dimension test runs before the registry lookup, so deaths outside raid levels skip
        // building the id string.
        if (!ModDimensions.isRaidLevel(level.dimension())) return;

        // The key renders as namespace:path, so the literal below must carry the minecraft
        // namespace to match.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
        if (!"minecraft:zombie_nautilus".equals(id)) return;

        event.getDrops().add(new ItemEntity(level, mob.getX(), mob.getY() + 0.5, mob.getZ(),
                new ItemStack(ModItems.ZOMBIE_NAUTILUS_SHELL.get())));
    }
}
