// Stand-in for NeoForge's class RegisterMenuScreensEvent: mod-bus event binding menu types to screen factories (recorded).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    /** Makes the screen for an opened menu. */
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }

    private final Map<MenuType<?>, ScreenConstructor<?, ?>> screens = new LinkedHashMap<>();

    // The game's own screens are registered before the mods'.
    public RegisterMenuScreensEvent() {
        register(MenuType.MERCHANT, net.minecraft.client.gui.screens.inventory.MerchantScreen::new);
    }

    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> menuType,
            ScreenConstructor<M, U> screenConstructor) {
        screens.put(menuType, screenConstructor);
    }

    public Map<MenuType<?>, ScreenConstructor<?, ?>> getScreens() {
        return screens;
    }
}
