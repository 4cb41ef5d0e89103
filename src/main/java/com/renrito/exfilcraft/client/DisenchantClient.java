/*
 * Adds a listener to the mod event bus that maps four menu types to screens when
 * RegisterMenuScreensEvent fires. The three disenchant menus (plain, rod and bow) all open
 * DisenchantScreen, and the enchant bench opens EnchantBenchScreen. register has to be called with
 * the mod bus before that event fires, or these menus get no screen.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModMenus;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.MerchantMenu;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-side registration of the disenchant and enchant bench
 * screens, drawn by {@link DisenchantScreen} and
 * {@link EnchantBenchScreen}.
 */
public final class DisenchantClient {

    private DisenchantClient() {}

    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterMenuScreensEvent event) -> {
            // The MerchantMenu cast relies on each of these menu types producing a MerchantMenu;
            // any other menu type here would throw ClassCastException when opened.
            event.register((MenuType) ModMenus.DISENCHANT.get(),
                    (menu, inventory, title) -> new DisenchantScreen((MerchantMenu) menu, inventory, title));
            event.register((MenuType) ModMenus.DISENCHANT_ROD.get(),
                    (menu, inventory, title) -> new DisenchantScreen((MerchantMenu) menu, inventory, title));
            event.register((MenuType) ModMenus.DISENCHANT_BOW.get(),
                    (menu, inventory, title) -> new DisenchantScreen((MerchantMenu) menu, inventory, title));
            event.register((MenuType) ModMenus.ENCHANT_BENCH.get(),
                    (menu, inventory, title) -> new EnchantBenchScreen((MerchantMenu) menu, inventory, title));
        });
    }
}
