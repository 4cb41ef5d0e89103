/*
 * Hooks the Fletching Station into the client by adding two mod-bus listeners. One maps the
 * fletching menu type to a factory that builds its screen, and the other groups the arrow and bolt
 * recipe book categories under one search tab. register must run with the mod event bus before
 * those registration events are posted.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.fletching.FletchingMenu;
import com.renrito.exfilcraft.registry.ModMenus;
import com.renrito.exfilcraft.registry.ModRecipeBookCategories;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterRecipeBookSearchCategoriesEvent;

/** Client-side wiring for the Fletching Station screen and its recipe book category. */
public final class FletchingClient {

    private FletchingClient() {}

    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterMenuScreensEvent event) -> event.register(
                ModMenus.FLETCHING.get(),
                (FletchingMenu menu, Inventory inv, Component title) ->
                        new FletchingScreen(menu, inv, title)));
        modBus.addListener((RegisterRecipeBookSearchCategoriesEvent event) -> event.register(
                FletchingSearchCategory.FLETCHING,
                ModRecipeBookCategories.FLETCHING_ARROWS.get(),
                ModRecipeBookCategories.FLETCHING_BOLTS.get()));
    }
}
