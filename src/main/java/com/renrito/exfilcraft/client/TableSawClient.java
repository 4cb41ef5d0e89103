/*
 * Registers TableSawScreen as the screen for the table saw menu type through a
 * RegisterMenuScreensEvent listener on the given mod event bus.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModMenus;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class TableSawClient {
    private TableSawClient() {}

    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterMenuScreensEvent event) -> event.register(
            ModMenus.TABLE_SAW.get(), TableSawScreen::new));
    }
}
