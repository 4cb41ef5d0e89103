package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Custom Unburdened effect icon: a textured iron boot overlaid on the speed-lines badge
 * (speed_lines.png) that fills the icon area. Rendered through the client effect extensions,
 * so the vanilla sprite blit is skipped entirely.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class UnburdenedEffectIcon implements IClientMobEffectExtensions {
    private UnburdenedEffectIcon() {}

    private static final Identifier BOOT = Identifier.fromNamespaceAndPath(
        "minecraft", "textures/item/iron_boots.png");

    private static final Identifier LINES = Identifier.fromNamespaceAndPath(
        "exfilcraft", "textures/gui/speed_lines.png");

    private static final int BOOT_SIZE = 16;
    private static final int LINES_SIZE = 9;

    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // Binds these icons to the Unburdened effect only.
        event.registerMobEffect(new UnburdenedEffectIcon(), ModEffects.UNBURDENED);
    }

    /** Inventory: the speed-lines badge fills the given area, the boot sits centered in it. */
    @Override
    public boolean extractInventoryIcon(MobEffectInstance instance, AbstractContainerScreen<?> screen,
            GuiGraphicsExtractor g, int x, int y, int width, int height, int color) {
        draw(g, x, y, width, height, color);
        // Returning true reports the icon as drawn, which is what suppresses the default sprite.
        return true;
    }

    /** HUD: same badge and centered boot as the inventory icon. */
    @Override
    public boolean extractHudIcon(MobEffectInstance instance, Hud hud, GuiGraphicsExtractor g,
            int x, int y, int width, int height, int color) {
        draw(g, x, y, width, height, color);
        return true;
    }

    private static void draw(GuiGraphicsExtractor g, int x, int y, int width, int height, int color) {
        // The 9x9 speed-lines texture is stretched over the whole area. The same colour tints both
        // the lines and the boot.
        g.blit(RenderPipelines.GUI_TEXTURED, LINES, x, y, 0, 0, width, height,
            LINES_SIZE, LINES_SIZE, LINES_SIZE, LINES_SIZE, color);
        g.blit(RenderPipelines.GUI_TEXTURED, BOOT,
            x + (width - BOOT_SIZE) / 2, y + (height - BOOT_SIZE) / 2,
            0, 0, BOOT_SIZE, BOOT_SIZE, BOOT_SIZE, BOOT_SIZE, color);
    }
}
