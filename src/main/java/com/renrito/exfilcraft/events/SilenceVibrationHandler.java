package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.VanillaGameEvent;

/**
 * Cancels every vanilla game event caused by a living entity under the
 * Silence effect, so vibration listeners never pick it up.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SilenceVibrationHandler {

    private SilenceVibrationHandler() {}

    @SubscribeEvent
    public static void onGameEvent(VanillaGameEvent event) {
        Entity cause = event.getCause();
        // Only living causes are checked. A null cause, or a non-living one such as a projectile,
        // lets the event through.
        if (cause instanceof LivingEntity living && living.hasEffect(ModEffects.SILENCE)) {
            // Cancelling stops the event from being dispatched to any listener.
            event.setCanceled(true);
        }
    }
}
