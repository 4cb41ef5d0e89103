/*
 * Adds a mod-bus listener that binds the backpack menu type to a BackpackScreen factory, so the
 * client can display that container.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.BackpackMenu;
import com.renrito.exfilcraft.registry.ModMenus;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Screen binding for the death backpack's container. */
public final class BackpackClient {
    private BackpackClient() {}

    /**
     * Call with the mod event bus during setup, before the screen registration event is posted.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterMenuScreensEvent e) ->
            e.register(ModMenus.BACKPACK.get(),
                (menu, inv, title) -> new BackpackScreen(menu, inv, title)));
    }
}
