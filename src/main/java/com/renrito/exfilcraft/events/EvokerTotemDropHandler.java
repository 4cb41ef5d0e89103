package com.renrito.exfilcraft.events;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Strips Totems of Undying from every mob's drops, so evokers (or any other mob
 * holding one) never hand them out.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class EvokerTotemDropHandler {

    private EvokerTotemDropHandler() {}

    /**
     * LOWEST priority runs after other drop handlers, so totems they add are removed too. Player
     * drops are never touched.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Mob)) return;
        event.getDrops().removeIf(e -> e.getItem().is(Items.TOTEM_OF_UNDYING));
    }
}
