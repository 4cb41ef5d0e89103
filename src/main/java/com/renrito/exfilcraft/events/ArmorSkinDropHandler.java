/*
 * Subscribes to item toss and living-drop events and strips the armor skin from any dropped item
 * entity that carries one. Armor skin templates are left as they are. Both events go through
 * `revertOnGround`.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class ArmorSkinDropHandler {
    private ArmorSkinDropHandler() {}

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        revertOnGround(event.getEntity());
    }

    @SubscribeEvent
    public static void onDeathDrops(LivingDropsEvent event) {
        for (ItemEntity drop : event.getDrops()) {
            revertOnGround(drop);
        }
    }

    private static void revertOnGround(ItemEntity entity) {
        if (entity == null) return;
        ItemStack stack = entity.getItem();
        // Templates are excluded before the skin lookup so they keep their skin data when dropped.
        if (stack.is(ModItems.ARMOR_SKIN_TEMPLATE.get())) return;
        if (ArmorSkins.skinOf(stack) == null) return;

        // The reverted copy is set back on the entity with `setItem`, so the change reaches the
        // item on the ground.
        ItemStack reverted = stack.copy();
        ArmorSkins.revert(reverted);
        entity.setItem(reverted);
    }
}
