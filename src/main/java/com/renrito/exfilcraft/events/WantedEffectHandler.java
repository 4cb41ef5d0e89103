package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModEffects;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * The Wanted effect can only be removed by the mod's own code: every removal
 * of it through {@link MobEffectEvent.Remove} is cancelled unless it runs
 * inside {@link #allowRemoval(Runnable)}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class WantedEffectHandler {

    private WantedEffectHandler() {}

    /** True only while our own code is explicitly removing an effect. */
    private static boolean internalRemoval = false;

    /** Run the given effect change with the {@link MobEffectEvent.Remove}
     *  block lifted. */
    public static void allowRemoval(Runnable removal) {
        // The flag is a single static boolean. A nested call clears it when the inner call
        // returns.
        internalRemoval = true;
        try {
            removal.run();
        } finally {
            // Cleared in finally, so an exception from the removal cannot leave the block lifted.
            internalRemoval = false;
        }
    }

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        if (internalRemoval) return;
        // Only the Wanted effect is blocked; every other removal proceeds.
        if (event.getEffect().value() == ModEffects.WANTED.value()) {
            event.setCanceled(true);
        }
    }
}
