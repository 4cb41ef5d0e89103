/*
 * Hooks the plot-villager equipment menu type to its client screen, so each such menu the client
 * opens is shown as a PlotVillagerEquipmentScreen.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModMenus;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Client wiring for the plot-villager equipment screen. */
public final class PlotVillagerClient {

    private PlotVillagerClient() { }

    public static void register(IEventBus modBus) {
        // The menu type is fetched with get() inside the listener, so it is looked up only when
        // the event fires, not when register runs.
        modBus.addListener((RegisterMenuScreensEvent event) -> event.register(
                ModMenus.PLOT_VILLAGER_EQUIPMENT.get(),
                (menu, inventory, title) -> new PlotVillagerEquipmentScreen(menu, inventory, title)));
    }
}
