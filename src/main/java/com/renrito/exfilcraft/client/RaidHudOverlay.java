package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * Reads {@link ClientRaidHudState} and renders:
 * <ul>
 *   <li>The raid clock at the top-center while a raid is active in the raid level.</li>
 *   <li>A large, scaled drop-in countdown below it (or a smaller "Deploying"
 *       while the server holds at {@code -1}).</li>
 * </ul>
 * Hidden when the HUD is hidden, the debug screen is open, or the player-list is open.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class RaidHudOverlay implements GuiLayer {

    private static final Identifier LAYER_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "raid_hud");
    private static final int COLOR_COUNTDOWN = 0xFFFFD040;   // yellow: the large drop-in readout
    private static final int COLOR_CLOCK = 0xFFFFFFFF;       // white: the raid clock
    /** The fixed Y of the raid clock. */
    private static final int CLOCK_Y = 12;

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(LAYER_ID, new RaidHudOverlay());
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.gui.hud.isHidden() || mc.getDebugOverlay().showDebugScreen()) return;
        if (RaidHudLayout.playerListShowing()) return;   // player-list open

        // Server-driven raid clock (no client extrapolation), shown only in the raid level.
        if (ClientRaidHudState.active && ModDimensions.isRaidLevel(mc.player.level().dimension())) {
            // 20 ticks per second, negatives shown as 0. Example: 1250 ticks is 62 s, shown as
            // "1:02".
            int secs = Math.max(0, ClientRaidHudState.remainingTicks) / 20;
            String clock = String.format("%d:%02d", secs / 60, secs % 60);
            guiGraphics.centeredText(mc.font, clock, guiGraphics.guiWidth() / 2, CLOCK_Y, COLOR_CLOCK);
        }

        // The server-driven drop-in countdown: a large number while counting down,
        // or "Deploying" while the server holds at -1.
        int secs = ClientRaidHudState.countdownSeconds;
        // -1 is the hold value; 0 and other negatives draw nothing.
        boolean hold = secs == -1;
        if (secs > 0 || hold) {
            float scale = hold ? 1.5f : 4f;
            int cx = guiGraphics.guiWidth() / 2;
            int cy = 28;
            // Push and pop must pair. Translate comes before scale so text drawn at 0,0 lands
            // centred on cx, cy and grows about that point.
            guiGraphics.pose().pushMatrix();
            guiGraphics.pose().translate(cx, cy);
            guiGraphics.pose().scale(scale, scale);
            guiGraphics.centeredText(mc.font, hold ? "Deploying" :
                    Integer.toString(secs), 0, 0, COLOR_COUNTDOWN);                // pose-relative: translate IS the anchor
            guiGraphics.pose().popMatrix();
        }
    }
}
