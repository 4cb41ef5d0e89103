/*
 * Links mob deaths to HostileRespawn on the server. A death that qualifies accepts is queued for
 * respawn in its level. Any entity then reported as pending loses its loot and experience drops,
 * and all three handlers run at lowest priority.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.dimension.HostileRespawn;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class HostileRespawnHandler {

    private HostileRespawnHandler() {
    }

    /**
     * Queues qualifying deaths for respawn; the drop and experience handlers below then cancel
     * for entities with a pending respawn.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }
        if (!HostileRespawn.qualifies(dead, event.getSource())) {
            return;
        }
        // Queueing happens in the death event, before the same death's drop and experience events
        // fire, which is why pending can cancel them.
        HostileRespawn.queue(level, dead);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        // Client copies of the dead entity are skipped; pending is consulted only on the server.
        if (dead.level().isClientSide()) {
            return;
        }
        if (HostileRespawn.pending(dead)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExperience(LivingExperienceDropEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) {
            return;
        }
        if (HostileRespawn.pending(dead)) {
            event.setCanceled(true);
        }
    }
}
