/*
 * Adds a mod-bus listener that, on RegisterMenuScreensEvent, maps the REPAIRSMITH menu type to a
 * RepairsmithScreen factory.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModMenus;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Client-only registration of the Repairsmith screen. */
public final class RepairsmithClient {
    /**
     * Holds only static code and is never instantiated.
     */
    private RepairsmithClient() {}

    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterMenuScreensEvent event) ->
                event.register(ModMenus.REPAIRSMITH.get(),
                        (menu, inventory, title) -> new RepairsmithScreen(menu, inventory, title)));
    }
}
