package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModEffects;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/** Keeps the AFK effect from being cleared by a milk bucket or similar. */
@EventBusSubscriber(modid = "exfilcraft")
public final class AfkEffectHandler {

    private AfkEffectHandler() {}

    /** True while the effect is being removed on purpose. */
    private static boolean internalRemoval = false;

    /**
     * Runs a removal that is allowed through. Any other attempt to remove
     * AFK — a milk bucket, /effect clear — is cancelled.
     */
    public static void allowRemoval(Runnable removal) {
        // The finally clears the flag even if the removal throws; otherwise AFK could be removed
        // by anything from then on.
        internalRemoval = true;
        try {
            removal.run();
        } finally {
            internalRemoval = false;
        }
    }

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        // While the flag is set, every effect removal passes, not only AFK.
        if (internalRemoval) return;
        if (event.getEffect().value() == ModEffects.AFK.value()) {
            event.setCanceled(true);
        }
    }
}
