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
 * Custom status-effect icon for ExfilCraft's Wanted effect ({@link IClientMobEffectExtensions}).
 * The icon is tinted by Wanted level: 1★ yellow < 2★ orange < 3★+ red.
 *
 * <p>A single {@code wanted.png} texture is drawn on the HUD and in the inventory; the level
 * colour replaces the rgb of the caller's colour while its alpha is kept.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class WantedEffectIcon implements IClientMobEffectExtensions {

    private WantedEffectIcon() {}

    private static final Identifier ICON =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/mob_effect/wanted.png");

    // index 0 → 1★ (yellow) < index 1 → 2★ (orange) < index 2 → 3★+ (red)
    private static final int[] LEVEL_COLORS = { 0xF2D24C, 0xF0862E, 0xD93A2B };

    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // Registers this icon only for the Wanted effect; other effects keep their own icons.
        event.registerMobEffect(new WantedEffectIcon(), new Holder[]{ModEffects.WANTED});
    }

    /** Tint per the 3-step escalation, by Wanted level (clamped). */
    public static int colorForLevel(int level) {
        // Level 1 maps to index 0, level 2 to index 1, and level 3 or higher to index 2. A level
        // of 0 or below also gives index 0 (yellow).
        int i = Math.max(0, Math.min(LEVEL_COLORS.length - 1, level - 1));
        return LEVEL_COLORS[i];
    }

    // ── Icon rendering ──────────────────────────────────────────────

    public boolean extractInventoryIcon(MobEffectInstance instance, AbstractContainerScreen<?> screen,
            GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int color) {
        blit(guiGraphics, x, y, width, height, tint(instance, color));
        return true; // we rendered it — skip the default sprite
    }

    /**
     * As with the inventory icon, returning true stands in for the default sprite.
     */
    public boolean extractHudIcon(MobEffectInstance instance, Hud gui,
            GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int color) {
        blit(guiGraphics, x, y, width, height, tint(instance, color));
        return true;
    }

    /** Swap the base tint's rgb for our level colour, preserving the base alpha. */
    private static int tint(MobEffectInstance instance, int baseColor) {
        // An amplifier of 0 means level 1. For example, amplifier 1 with a base of 0x80FFFFFF
        // gives 0x80F0862E, which is orange at the caller's alpha.
        return (baseColor & 0xFF000000) | (colorForLevel(instance.getAmplifier() + 1) & 0x00FFFFFF);
    }

    /** Draws {@link #ICON} stretched into the requested w×h with the given tint. */
    private static void blit(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        // The region size and texture size are both w×h, so the whole texture is scaled into the
        // box at any size.
        g.blit(RenderPipelines.GUI_TEXTURED, ICON, x, y, 0f, 0f, w, h, w, h, color);
    }
}
