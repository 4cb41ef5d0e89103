/*
 * Cancels the pre-conversion event for any PlotVillagerEntity, in any level and whatever it would
 * turn into; other living entities convert as normal.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;

/**
 * Prevents a {@link PlotVillagerEntity} from converting into another entity.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PlotVillagerConversionHandler {
    private PlotVillagerConversionHandler() {}

    @SubscribeEvent
    public static void onConvert(LivingConversionEvent.Pre event) {
        if (event.getEntity() instanceof PlotVillagerEntity) {
            // Canceling the Pre event stops the conversion before the new entity is made.
            event.setCanceled(true);
        }
    }
}
