// Stand-in for Minecraft's class SimpleMenuProvider: a MenuProvider from a title and a menu factory.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jetbrains.annotations.Nullable;

public final class SimpleMenuProvider implements MenuProvider {
    private final Constructor menuConstructor;
    private final Component title;

    public SimpleMenuProvider(Constructor menuConstructor, Component title) {
        this.menuConstructor = menuConstructor;
        this.title = title;
    }

    @Override
    public Component getDisplayName() {
        return title;
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return menuConstructor.createMenu(containerId, inventory, player);
    }

    // The menu factory (Minecraft's MenuConstructor).
    @FunctionalInterface
    public interface Constructor {
        @Nullable
        AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
    }
}
