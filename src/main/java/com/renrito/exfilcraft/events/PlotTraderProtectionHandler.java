package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.dimension.HomeDimensionManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Makes the plot {@link Villager} traders invulnerable: cancels all incoming damage (and puts out
 * fire), cancels death and restores full health, and refuses to let them be targeted.
 * Server-side only.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PlotTraderProtectionHandler {
    private PlotTraderProtectionHandler() {}

    /** True for a server-side Villager that {@link HomeDimensionManager#isTrader} marks as a plot trader. */
    private static boolean isTrader(Entity e) {
        // Client-side copies are never treated as traders, so only the server cancels events.
        return e instanceof Villager v && !v.level().isClientSide() && HomeDimensionManager.isTrader(v);
    }

    /**
     * HIGHEST priority cancels the damage before lower-priority listeners act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity e = event.getEntity();
        if (!isTrader(e)) return;
        event.setCanceled(true);
        // Cancelling damage alone leaves the trader burning, so fire would keep firing damage
        // events; putting it out ends that.
        if (e.isOnFire()) e.clearFire();
    }

    /** Safety net: won't actually die even if a damage event slipped past the canceller. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (!isTrader(e)) return;
        event.setCanceled(true);
        // Death has already been reached at this point, so health is restored to full; a trader
        // kept alive at zero health would be left dying.
        e.setHealth(e.getMaxHealth());
    }

    /** Nothing may pick a plot trader as its target. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // The new target may be null; isTrader returns false for that, so clearing a target is
        // never blocked.
        if (isTrader(event.getNewAboutToBeSetTarget())) event.setCanceled(true);
    }
}
