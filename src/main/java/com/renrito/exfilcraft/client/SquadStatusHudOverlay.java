/*
 * Draws a HUD layer, registered above all other layers, that shows squad and deployment status
 * from the static client state in ClientSquadReadyState, ClientSquadState and ClientMapListState.
 * When the ready state says to show, one centered line per deploy entry is stacked near the bottom
 * of the screen. A squad icon with a player count (plus a resident count) and a separate icon for
 * the player's own residents are then drawn at the right edge, just below the active-effect icon
 * stack.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.SquadReadyHudPayload;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.gui.GuiLayer;

@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class SquadStatusHudOverlay implements GuiLayer {

    private static final Identifier LAYER_ID = Identifier.fromNamespaceAndPath(
        "exfilcraft", "squad_status");
    private static final Identifier ICON = Identifier.fromNamespaceAndPath(
        "exfilcraft", "textures/gui/squad_icon.png");
    private static final Identifier RESIDENT_ICON = Identifier.fromNamespaceAndPath(
        "exfilcraft", "textures/gui/squad_resident_icon.png");

    /**
     * Icons are blitted at 16x16 with a 16x16 texture size, so each texture is drawn once at full
     * size.
     */
    private static final int ICON_SIZE = 16;
    /**
     * Colors are ARGB with the alpha byte set to FF, so the text draws opaque.
     */
    private static final int PLAYER_COUNT_COLOR = 0xFF8FE36B;
    private static final int RESIDENT_COUNT_COLOR = 0xFF6FB3FF;
    private static final int PLUS_COLOR = 0xFFAAAAAA;
    private static final String PLUS = "+";

    /**
     * Serves as the right margin from the screen edge and as the icon Y when no effect icon is
     * shown.
     */
    private static final int TOP_MARGIN = 4;

    /** Layout mirrors {@link net.minecraft.client.gui.Hud}'s active-effect stack. */
    private static final int EFFECT_TOP = 1;
    /**
     * Badge height, the step from the helpful row down to the harmful row, the extra drop in demo
     * mode, and the gap kept below the stack.
     */
    private static final int EFFECT_BADGE = 24;
    private static final int EFFECT_ROW_STEP = 26;
    private static final int EFFECT_DEMO_DROP = 15;
    private static final int EFFECT_GAP = 3;

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Registering above all keeps these icons and lines over the other HUD layers.
        event.registerAboveAll(LAYER_ID, new SquadStatusHudOverlay());
    }

    /** Y just below the active-effect icon stack (icon column only). */
    private static int effectRowsBottom(Minecraft mc) {
        boolean hasHelpful = false;
        boolean hasHarmful = false;
        for (MobEffectInstance inst : mc.player.getActiveEffects()) {
            // Only effects whose icon would actually be shown count, so a hidden effect does not
            // push the squad icons down.
            if (!inst.showIcon() || !IClientMobEffectExtensions.of(inst).isVisibleInGui(inst)) {
                continue;
            }
            if (inst.getEffect().value().isBeneficial()) {
                hasHelpful = true;
            } else {
                hasHarmful = true;
            }
        }
        if (!hasHelpful && !hasHarmful) {
            return TOP_MARGIN;
        }
        // Worked example outside demo mode: helpful only gives 1 + 24 + 3 = 28, and any harmful
        // effect gives 1 + 26 + 24 + 3 = 54; demo mode adds 15.
        int stackY = EFFECT_TOP + (mc.isDemo() ? EFFECT_DEMO_DROP : 0);
        int bottom = stackY + (hasHarmful ? EFFECT_ROW_STEP : 0) + EFFECT_BADGE;
        return bottom + EFFECT_GAP;
    }

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a player, while the HUD is hidden, or while the debug screen is
        // open.
        if (mc.player == null
            || mc.gui.hud.isHidden()
            || mc.getDebugOverlay().showDebugScreen()) return;

        if (ClientSquadReadyState.shouldShow()) {
            // Seconds elapsed since the state was received are subtracted from each entry's
            // remaining time and clamped at 0.
            int baseElapsed = ClientSquadReadyState.elapsedSeconds();
            var entries = ClientSquadReadyState.entries;
            int rows = entries.size();
            // The stack grows upward so the last row always sits at guiHeight - 70; for 3 rows at
            // height 240, rows land at 148, 159 and 170.
            int topY = g.guiHeight() - 70 - (rows - 1) * 11;
            int row = 0;
            for (var e : entries) {
                int remain = Math.max(0, e.remainingSeconds() - baseElapsed);
                String text = e.ready() + "/" + e.total()
                    + " ready to deploy at "
                    + ClientMapListState.displayName(e.mapId())
                    + " (" + remain + "s)";
                // Keeps only the low 24 RGB bits and forces alpha to FF, so 0x00FF0000 becomes
                // 0xFFFF0000 and a color sent without alpha still shows.
                int color = 0xFF000000 | (e.color() & 0xFFFFFF);
                g.centeredText(mc.font, text,
                    g.guiWidth() / 2, topY + row * 11, color);
                row++;
            }
        }

        // Squad icons below the effect stack.
        boolean showSquad = ClientSquadState.inSquad();
        int ownResidents = ClientSquadState.ownResidentCount();
        int squadRows = (showSquad ? 1 : 0) + (ownResidents > 0 ? 1 : 0);
        // With neither a squad nor own residents there is no icon to place, so the effect-stack
        // scan is skipped.
        if (squadRows == 0) return;

        int iconX = g.guiWidth() - ICON_SIZE - TOP_MARGIN;
        int iconY = effectRowsBottom(mc);

        if (showSquad) {
            g.blit(RenderPipelines.GUI_TEXTURED, ICON,
                iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

            // The local player always counts; a mate is added only if the connection has player
            // info for that UUID.
            int count = 1; // self
            ClientPacketListener conn = mc.getConnection();
            if (conn != null) {
                for (UUID mate : ClientSquadState.mates()) {
                    if (conn.getPlayerInfo(mate) != null) count++;
                }
            }

            // Text sits 4 px down inside the 16 px icon row.
            int textY = iconY + 4;
            int residents = ClientSquadState.residentCount();
            String counts = Integer.toString(count);

            // Text is laid out right to left from the icon: residents 2 px left of it, then "+",
            // then the player count, each 1 px apart, reading for example "3+2".
            if (residents > 0) {
                String res = Integer.toString(residents);
                int resRight = iconX - mc.font.width(res) - 2;
                g.text(mc.font, res, resRight, textY, RESIDENT_COUNT_COLOR);

                int plusRight = resRight - mc.font.width(PLUS) - 1;
                g.text(mc.font, PLUS, plusRight, textY, PLUS_COLOR);

                int playersRight = plusRight - mc.font.width(counts) - 1;
                g.text(mc.font, counts, playersRight, textY, PLAYER_COUNT_COLOR);
            } else {
                g.text(mc.font, counts,
                    iconX - mc.font.width(counts) - 2, textY, PLAYER_COUNT_COLOR);
            }
            // The next icon row starts 2 px below this one.
            iconY += ICON_SIZE + 2;
        }

        // The resident icon sits under the squad row if one was drawn, otherwise at the
        // effect-stack bottom.
        if (ownResidents > 0) {
            g.blit(RenderPipelines.GUI_TEXTURED, RESIDENT_ICON,
                iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            String res = Integer.toString(ownResidents);
            g.text(mc.font, res,
                iconX - mc.font.width(res) - 2, iconY + 4, RESIDENT_COUNT_COLOR);
        }
    }
}
