/*
 * Cancels farmland trampling on the server when the trampling living entity wears boots with
 * Feather Falling at any level of 1 or more. onTrample drops client levels and non-living entities
 * first, then calls hasFeatherFalling, which finds the enchantment in the level's registry before
 * reading the boots' level.
 */
package com.renrito.exfilcraft.events;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Entities wearing Feather Falling boots don't trample farmland. */
@EventBusSubscriber(modid = "exfilcraft")
public final class FeatherFallFarmlandHandler {

    private FeatherFallFarmlandHandler() {
    }

    @SubscribeEvent
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        // Enchantment lookup needs the server level's registry access, so client-side events are
        // left uncancelled here.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only living entities wear boots; anything else tramples as usual.
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        if (hasFeatherFalling(level, living.getItemBySlot(EquipmentSlot.FEET))) {
            event.setCanceled(true);
        }
    }

    private static boolean hasFeatherFalling(ServerLevel level, ItemStack boots) {
        if (boots.isEmpty()) {
            return false;
        }
        // Gets the Feather Falling holder from the level's enchantment registry. If the registry
        // has no such entry, the Optional is empty and the result is false, so trampling goes
        // ahead. Any level from 1 up cancels.
        return level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(Enchantments.FEATHER_FALLING)
                .map(featherFalling -> boots.getEnchantmentLevel(featherFalling) > 0)
                .orElse(false);
    }
}
