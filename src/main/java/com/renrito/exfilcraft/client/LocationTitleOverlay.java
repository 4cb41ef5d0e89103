package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * Draws the current location name near the top of the screen, fading with the
 * alpha from {@link ClientLocationTitleState}. Hidden with the HUD, under the
 * debug screen, while the player list shows, and inside a raid level.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class LocationTitleOverlay implements GuiLayer {

    private static final Identifier LAYER_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "location_title");

    /** Vertical position of the title, in GUI pixels from the top of the screen. */
    private static final int TITLE_Y = 12;
    private static final int COLOR = 0xFFFFFF;

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Registered above every other GUI layer, so the title draws after the rest of the HUD.
        event.registerAboveAll(LAYER_ID, new LocationTitleOverlay());
    }

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player there is no level to check for a raid dimension below.
        if (mc.player == null) {
            return;
        }
        // Respect vanilla's HUD toggle and don't draw over the debug overlay.
        if (mc.gui.hud.isHidden() || mc.getDebugOverlay().showDebugScreen()) {
            return;
        }
        // Stay out of the way of the player list.
        if (RaidHudLayout.playerListShowing()) {
            return;
        }
        // No location title inside a raid.
        if (ModDimensions.isRaidLevel(mc.player.level().dimension())) {
            return;
        }
        float alpha = ClientLocationTitleState.alpha();
        // A fully faded title is skipped, not drawn with an alpha byte of zero.
        if (alpha <= 0.0f) {
            return;
        }
        // Alpha becomes the top byte, rounded up so any positive alpha stays visible. For example,
        // 0.5 gives ceil(127.5) = 128, which is 0x80FFFFFF.
        int argb = (Mth.ceil(alpha * 255.0f) << 24) | COLOR;
        g.centeredText(mc.font, ClientLocationTitleState.name(),
                g.guiWidth() / 2, TITLE_Y, argb);
    }
}
