// Stand-in for Minecraft's class EffectsInInventory: the effect list beside an inventory screen.
package net.minecraft.client.gui.screens.inventory;

public class EffectsInInventory {
    private final AbstractContainerScreen<?> screen;

    public EffectsInInventory(AbstractContainerScreen<?> screen) {
        this.screen = screen;
    }
}
