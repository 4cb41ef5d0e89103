/*
 * Cancels each item-consumption teleport it receives, so eating the item leaves the entity where
 * it stood.
 */
package com.renrito.exfilcraft.events;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

/** Chorus Fruit does nothing (cancels its teleport). */
@EventBusSubscriber(modid = "exfilcraft")
public final class ChorusFruitHandler {

    private ChorusFruitHandler() {}

    @SubscribeEvent
    public static void onConsumeTeleport(EntityTeleportEvent.ItemConsumption event) {
        // There is no check on entity, item or dimension, so the cancel applies everywhere.
        event.setCanceled(true);
    }
}
