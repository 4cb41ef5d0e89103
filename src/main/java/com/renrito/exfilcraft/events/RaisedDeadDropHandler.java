/*
 * Wipes all item drops and experience from any entity carrying the bonecaller-raised tag, checked
 * again on each drop event.
 */
package com.renrito.exfilcraft.events;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

/**
 * Entities tagged {@code exfilcraft_bonecaller_raised} drop neither items nor experience.
 * Both listeners run at the lowest priority.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaisedDeadDropHandler {

    private RaisedDeadDropHandler() {}

    private static boolean wasRaised(Entity e) {
        return e.entityTags().contains("exfilcraft_bonecaller_raised");
    }

    /**
     * Lowest priority runs this after normal-priority listeners such as RaidNightDropHandler, so
     * the extra night rolls they add are cleared too.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDrops(LivingDropsEvent event) {
        if (wasRaised(event.getEntity())) {
            event.getDrops().clear();
        }
    }

    /**
     * Also lowest priority, so zero replaces any earlier scaling, such as RaidNightXpHandler's
     * night multiplier.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExperience(LivingExperienceDropEvent event) {
        if (wasRaised(event.getEntity())) {
            event.setDroppedExperience(0);
        }
    }
}
