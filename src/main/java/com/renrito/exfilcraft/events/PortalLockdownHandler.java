package com.renrito.exfilcraft.events;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Cancels every portal spawn, so no portal can be lit in any dimension.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PortalLockdownHandler {
    private PortalLockdownHandler() {}

    @SubscribeEvent
    public static void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        // There is no dimension or position check, so portal creation is cancelled in every level,
        // home and raid levels included.
        event.setCanceled(true);
    }
}
