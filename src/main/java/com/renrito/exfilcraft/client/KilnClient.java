/*
 * Registers two mod-bus listeners for the kiln on the client: one opens KilnScreen for the kiln
 * menu type, and the other registers the single KilnSearchCategory tab as covering the kiln's
 * blocks and misc recipe-book categories.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModMenus;
import com.renrito.exfilcraft.registry.ModRecipeBookCategories;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterRecipeBookSearchCategoriesEvent;

/** Client wiring for the kiln: the menu's screen, and the search tab spanning its two recipe-book categories. */
public final class KilnClient {
    private KilnClient() {}

    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterMenuScreensEvent event) ->
                event.register(ModMenus.KILN.get(), KilnScreen::new));
        // The two categories listed here match those that KilnSearchCategory.includedCategories
        // returns, so keep both in step.
        modBus.addListener((RegisterRecipeBookSearchCategoriesEvent event) ->
                event.register(KilnSearchCategory.KILN,
                        ModRecipeBookCategories.KILN_BLOCKS.get(),
                        ModRecipeBookCategories.KILN_MISC.get()));
    }
}
