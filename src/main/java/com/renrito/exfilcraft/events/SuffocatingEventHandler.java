package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Keeps the Suffocating effect in force while it's applied:
 *
 *  - {@link LivingHealEvent}: players with Suffocating can't heal.
 *  - {@link MobEffectEvent.Remove}: the effect can't be removed, except through
 *    {@link #allowRemoval}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SuffocatingEventHandler {

    private SuffocatingEventHandler() {}

    // Set while allowRemoval runs its removal.
    private static boolean internalRemoval = false;

    /**
     * Runs {@code removal} with the Remove guard lifted, so the Suffocating effect
     * can be taken off intentionally.
     */
    public static void allowRemoval(Runnable removal) {
        // The flag is a single static, so while it is set, every Suffocating removal on the server
        // passes, not only the intended one.
        internalRemoval = true;
        try {
            removal.run();
        } finally {
            // Reset in finally so an exception in the removal can't leave the guard lifted.
            internalRemoval = false;
        }
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // Only players are blocked from healing. Other entities with the effect still heal.
        if (event.getEntity() instanceof Player p && p.hasEffect(ModEffects.SUFFOCATING)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        // Lets any removal through while allowRemoval is running.
        if (internalRemoval) return;
        // Compares the effect values, so only Suffocating is protected and other effects come off
        // as usual.
        if (event.getEffect().value() == ModEffects.SUFFOCATING.value()) {
            event.setCanceled(true);
        }
    }
}
