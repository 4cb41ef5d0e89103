/*
 * Strips every item and all experience from the death of any entity carrying the
 * "exfilcraft_mother_brood" entity tag, using two independent handlers, one per drop event.
 */
package com.renrito.exfilcraft.events;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class MotherBroodHandler {

    private MotherBroodHandler() {}

    /** Brood mobs drop no items. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (event.getEntity().entityTags().contains("exfilcraft_mother_brood")) {
            // This runs after MobAmmoHandler's HIGHEST-priority drop handler, so a tagged archer's
            // bolt or reinforced-arrow drop is cleared too.
            event.getDrops().clear();
        }
    }

    /** Brood mobs drop no experience either. */
    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event) {
        if (event.getEntity().entityTags().contains("exfilcraft_mother_brood")) {
            event.setDroppedExperience(0);
        }
    }
}
