/*
 * Adds one patrol orders item to the death drops of any mob stamped with the patrol captain id, on
 * the server level only; every other death passes through untouched.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** The patrol captain drops patrol orders on death. */
@EventBusSubscriber(modid = "exfilcraft")
public final class PatrolOrdersDropHandler {

    public static final String CAPTAIN_ID = "npc:patrol_captain";

    private PatrolOrdersDropHandler() {}

    @SubscribeEvent
    public static void onCaptainDrops(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        // Equality is checked from the constant side, so a mob with no stamp fails the test rather
        // than throwing.
        if (!CAPTAIN_ID.equals(QuestActors.stampedId(mob))) return;
        if (!(mob.level() instanceof ServerLevel level)) return;

        // The registry entry is resolved with get() at drop time, and the item is placed half a
        // block above the mob's position.
        event.getDrops().add(new ItemEntity(level, mob.getX(), mob.getY() + 0.5, mob.getZ(),
                new ItemStack(ModItems.PATROL_ORDERS.get())));
    }
}
