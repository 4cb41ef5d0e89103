// Stand-in for NeoForge's interface IClientMobEffectExtensions: how an effect's icon shows in the inventory and HUD.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public interface IClientMobEffectExtensions {
    IClientMobEffectExtensions DEFAULT = new IClientMobEffectExtensions() { };

    // Filled by RegisterClientExtensionsEvent.
    Map<MobEffect, IClientMobEffectExtensions> REGISTERED = new HashMap<>();

    static IClientMobEffectExtensions of(MobEffectInstance instance) {
        return REGISTERED.getOrDefault(instance.getEffect().value(), DEFAULT);
    }

    default boolean isVisibleInInventory(MobEffectInstance instance) {
        return true;
    }

    default boolean isVisibleInGui(MobEffectInstance instance) {
        return true;
    }

    // True when the icon was drawn here (the default icon is then skipped).
    default boolean extractInventoryIcon(MobEffectInstance instance, AbstractContainerScreen<?> screen,
            GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int colour) {
        return false;
    }

    default boolean extractHudIcon(MobEffectInstance instance, Hud hud, GuiGraphicsExtractor guiGraphics,
            int x, int y, int width, int height, int colour) {
        return false;
    }
}
