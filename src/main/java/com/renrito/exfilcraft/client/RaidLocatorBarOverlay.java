package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.WaypointStyle;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.waypoints.WaypointStyleAsset;
import net.minecraft.world.waypoints.WaypointStyleAssets;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * Radar indicator bar, styled to match vanilla's waypoint locator bar (heading + pips, sprite chosen
 * by distance). Shows the pips held in ClientRaidLocatorState. Only drawn in a raid dimension.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class RaidLocatorBarOverlay implements GuiLayer {
    private static final Identifier LAYER_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "raid_locator_bar");
    private static final Identifier BACKGROUND =
            Identifier.withDefaultNamespace("hud/locator_bar_background");
    private static final Identifier ARROW_UP =
            Identifier.withDefaultNamespace("hud/locator_bar_arrow_up");
    private static final Identifier ARROW_DOWN =
            Identifier.withDefaultNamespace("hud/locator_bar_arrow_down");

    /** Stock locator-bar geometry. */
    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;
    /** Waypoint sprites are drawn 9x9. */
    private static final int DOT_SIZE = 9;

    /** Angular window each side of dead-ahead that the bar maps; beyond it the pip is not drawn. */
    private static final double VISIBLE_DEGREE_RANGE = 60.0;
    /** Within this horizontal distance the dot is pinned dead-center. */
    private static final double PIN_AHEAD_DISTANCE = 1.5;
    private static final int TOP_Y = 4;
    private static final ResourceKey<WaypointStyleAsset> MARKER_X_STYLE = ResourceKey.create(
            WaypointStyleAssets.ROOT_ID,
            Identifier.fromNamespaceAndPath("exfilcraft", "marker_x"));

    /** Cardinal markers on the bar, by yaw, with one-letter labels. */
    private record Cardinal(String label, double yaw) {}
    private static final Cardinal[] CARDINALS = {
        new Cardinal("N", 180), new Cardinal("E", -90), new Cardinal("S", 0), new Cardinal("W", 90)
    };
    private static final int CARDINAL_COLOR = 0xFFFFFFFF;
    /** Marker shadow: same sprite, RGB dimmed to 25%. */
    private static final float MARKER_SHADOW_SCALE = 0.25f;

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // The layer is registered above all other GUI layers, so it draws over vanilla HUD
        // elements.
        event.registerAboveAll(LAYER_ID, new RaidLocatorBarOverlay());
    }

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // hidden with the HUD or the debug screen, and outside raid dimensions
        if (mc.gui.hud.isHidden() || mc.getDebugOverlay().showDebugScreen()) return;
        // The bar also hides while the player list is up.
        if (RaidHudLayout.playerListShowing()) return;
        if (!ModDimensions.isRaidLevel(mc.player.level().dimension())) return;
        if (!ClientRaidLocatorState.showBar()) return;

        List<ClientRaidLocatorState.Pip> points = ClientRaidLocatorState.current();

        int top = TOP_Y;
        int left = (g.guiWidth() - BAR_WIDTH) / 2;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, BACKGROUND, left, top, BAR_WIDTH, BAR_HEIGHT);

        double camX = mc.player.getX();
        double camY = mc.player.getEyeY();
        double camZ = mc.player.getZ();
        float camYaw = mc.player.getYRot();
        // This is the left edge of a dot centred on the screen. For example, a GUI width of 427
        // gives ceil(418 / 2) = 209.
        int centerX = Mth.ceil((g.guiWidth() - DOT_SIZE) / 2.0f);

        for (Cardinal c : CARDINALS) {
            double yawOffset = Mth.wrapDegrees((float) (c.yaw() - camYaw));
            // This is the same half-open window the pips use: -60 is excluded and +60 is included.
            if (!(yawOffset <= -VISIBLE_DEGREE_RANGE) && !(yawOffset > VISIBLE_DEGREE_RANGE)) {
                // Maps yawOffset in (-60, 60] onto ±86.5 px, where 173 is BAR_WIDTH minus DOT_SIZE, so a
                // 9 px dot stays on the bar. For example, yawOffset = 30 gives floor(30 * 173 / 2 / 60) =
                // 43.
                int offsetX = Mth.floor(yawOffset * (BAR_WIDTH - DOT_SIZE) / 2.0 / VISIBLE_DEGREE_RANGE);
                // DOT_SIZE / 2 moves the label from a dot's left edge to its centre.
                g.centeredText(mc.font, c.label(), centerX + offsetX + DOT_SIZE / 2, top - 2, CARDINAL_COLOR);
            }
        }

        for (ClientRaidLocatorState.Pip p : points) {
            double dx = p.x() - camX;
            double dy = p.y() - camY;
            double dz = p.z() - camZ;
            double horiz = Math.sqrt(dx * dx + dz * dz);

            // very close: pin dead-center; otherwise place by bearing, skipping anything outside the window
            double yawOffset = 0.0;
            // Below 1.5 blocks of horizontal distance the bearing swings wildly as the player
            // moves. yawOffset stays 0, so the pip sits at centre and is never culled.
            if (horiz > PIN_AHEAD_DISTANCE) {
                // atan2(-dx, dz): minecraft yaw is south-0/west-90 CW, so north (-z) must come out ±180
                double targetYaw = Math.toDegrees(Math.atan2(-dx, dz));
                yawOffset = Mth.wrapDegrees((float) (targetYaw - camYaw));
                // off the arc: omit rather than pinning an edge marker
                if (yawOffset <= -VISIBLE_DEGREE_RANGE || yawOffset > VISIBLE_DEGREE_RANGE) continue;
            }
            int offsetX = Mth.floor(yawOffset * (BAR_WIDTH - DOT_SIZE) / 2.0 / VISIBLE_DEGREE_RANGE);

            // markers use the X style, everything else the default; the sprite is picked by distance
            float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            WaypointStyle style = mc.gui.hud.getWaypointStyles().get(p.marker() ? MARKER_X_STYLE : WaypointStyleAssets.DEFAULT);
            Identifier sprite = style.sprite(dist);
            // Forces full alpha and keeps only the low 24 RGB bits of the pip colour.
            int color = 0xFF000000 | (p.color() & 0xFFFFFF);
            if (p.marker()) {
                // drop shadow: same sprite, offset by 1px, RGB at 25%
                g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, centerX + offsetX + 1, top - 1, DOT_SIZE, DOT_SIZE,
                        ARGB.scaleRGB(color, MARKER_SHADOW_SCALE));
            }
            g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, centerX + offsetX, top - 2, DOT_SIZE, DOT_SIZE, color);

            // targets more than 10 degrees above or below eye level get arrows
            double pitch = Math.toDegrees(Math.atan2(dy, horiz));
            if (pitch > 10.0) g.blitSprite(RenderPipelines.GUI_TEXTURED, ARROW_UP, centerX + offsetX + 1, top - 6, 7, 5);
            else if (pitch < -10.0) g.blitSprite(RenderPipelines.GUI_TEXTURED, ARROW_DOWN, centerX + offsetX + 1, top + 6, 7, 5);
        }
    }
}
