/*
 * Gives the exfilcraft AFK effect its icon on the client, in both the HUD effect row and the
 * inventory effect list. One instance is registered for that effect alone, and both icon hooks
 * pass the slot rectangle and tint to draw. Draw centres a 16×16 texture in the slot. Each hook
 * returns true after drawing.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * The icon shown for the {@code exfilcraft:afk} MobEffect in both the HUD effect row and the
 * inventory effect list, drawn from {@code textures/gui/afk_icon.png}.
 *
 * Both the inventory and HUD icon slots route to the same blit, centred in the given area.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class AfkEffectIcon implements IClientMobEffectExtensions {

    /**
     * The only instance is the one the registration handler creates.
     */
    private AfkEffectIcon() {}

    private static final Identifier ICON = Identifier.fromNamespaceAndPath("exfilcraft", "textures/gui/afk_icon.png");
    /**
     * Used for the drawn size and the texture size alike, so the whole image is drawn pixel for
     * pixel at 16×16.
     */
    private static final int ICON_SIZE = 16;

    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // The holder array has one entry, so no other effect uses this icon.
        event.registerMobEffect(new AfkEffectIcon(), new Holder[]{ModEffects.AFK});
    }

    @Override
    public boolean extractInventoryIcon(
        MobEffectInstance instance,
        AbstractContainerScreen<?> screen,
        GuiGraphicsExtractor graphics,
        int x,
        int y,
        int width,
        int height,
        int colour) {
        draw(graphics, x, y, width, height, colour);
        // True reports that the icon was drawn, so the default icon drawing is skipped.
        return true;
    }

    @Override
    public boolean extractHudIcon(
        MobEffectInstance instance,
        Hud gui,
        GuiGraphicsExtractor graphics,
        int x,
        int y,
        int width,
        int height,
        int colour) {
        draw(graphics, x, y, width, height, colour);
        return true;
    }

    private static void draw(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int colour) {
        // A slot 24 wide gives ox = x + 4; an odd gap such as 19 rounds down to x + 1; a slot
        // narrower than 16 gives a negative offset and the icon spills left.
        int ox = x + (width  - ICON_SIZE) / 2;
        int oy = y + (height - ICON_SIZE) / 2;
        // Texture offsets 0,0 and region 16×16 on a 16×16 texture select the full image, and
        // colour tints it.
        graphics.blit(RenderPipelines.GUI_TEXTURED, ICON, ox, oy, 0f, 0f, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE, colour);
    }
}
