/*
 * Draws a top-down raid map from the latest server snapshot: terrain atlas, placed markers, air
 * drops, tunnels, structures, POIs, wanted pins, exfil zones, the player and teammates, then hover
 * tooltips. It works as a client that polls the server. tick() sends one explored-chunk request
 * per open and a map-data request every REFRESH_INTERVAL ticks, and it asks again for the terrain
 * atlas while that atlas is still missing; update() swaps in each new snapshot. Left clicks
 * hit-test icons in a fixed order and send place or remove requests, and the wheel flips a static
 * colour/greyscale layer. In greyscale, chunks from held survey maps and from the explored set are
 * drawn back in colour through a static run cache. mouseClicked and extractRenderState compute the
 * plot layout the same way and must stay in step.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.data.RaidSurvey;
import com.renrito.exfilcraft.network.PlaceMarkerPayload;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.network.RequestExploredPayload;
import com.renrito.exfilcraft.network.RequestMapDataPayload;
import com.renrito.exfilcraft.network.RequestTerrainPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Top-down raid map screen. */
public final class RaidMapScreen extends Screen {

    /**
     * Ticks between map-data polls; at the standard 20 client ticks per second this is about once
     * a second.
     */
    private static final int REFRESH_INTERVAL = 20;

    // Map palette.
    private static final int COLOR_MAP_PAPER = 0xFFC9BA8E;
    /**
     * Exfil zone colours, shared by the zone icon and its tooltip text, picked by Zone.open().
     */
    private static final int COLOR_OPEN = 0xFF40FF40;
    private static final int COLOR_CLOSED = 0xFF808080;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_LABEL = 0xFFC0C0C0;
    private static final int COLOR_BUNKER = 0xFFFF5050;
    private static final int COLOR_CLEARED_X = 0xFF9A9A9A;
    private static final int COLOR_CAMP = 0xFF8B5A2B;
    private static final int COLOR_TOWER = 0xFFE0A020;
    private static final float RESIDENT_SCALE = 0.75f;
    /**
     * Peak extra scale of the player arrow: the pulse runs from 1.0 to 1.2 and back once per
     * SELF_PULSE_PERIOD_MS.
     */
    private static final float SELF_PULSE_AMPLITUDE = 0.20f;
    private static final long SELF_PULSE_PERIOD_MS = 900L;
    private static final int COLOR_WANTED_PIN = 0xFFFF3B30;
    // Unresolved profile per wanted target, reused across frames.
    private final Map<UUID, ResolvableProfile> wantedProfiles = new HashMap<>();

    /**
     * Creates one unresolved profile per target UUID and hands back that same object on later
     * frames; entries are never removed while the screen lives.
     */
    private ResolvableProfile wantedProfile(UUID target) {
        return wantedProfiles.computeIfAbsent(target, ResolvableProfile::createUnresolved);
    }

    /**
     * 8x8 arrow used for the local player (pulsed) and for teammates (tinted), centred by blitting
     * at -4,-4 after a translate.
     */
    private static final Identifier PLAYER_DECORATION = Identifier.withDefaultNamespace("textures/map/decorations/player.png");
    private static final Identifier MAP_PAPER = Identifier.withDefaultNamespace("textures/map/map_background.png");
    private static final int COLOR_RESIDENT_DEATH = 0xFFFFFFFF; // white
    /**
     * 9x9 skull drawn for bunker kinds 0 and 4 and, in white, for resident deaths; a 9/2 = 4
     * offset puts it over px-4..px+4, so it sits centred on the point.
     */
    private static final Identifier BUNKER_SKULL = Identifier.fromNamespaceAndPath("exfilcraft", "textures/gui/map/bunker_skull.png");
    private static final int BUNKER_SKULL_SIZE = 9;
    /**
     * 8x8 face textures, chosen by exact POI label and drawn inset on a 10x10 black square.
     */
    private static final Identifier WANDERING_TRADER_FACE = Identifier.fromNamespaceAndPath("exfilcraft", "textures/gui/map/trader_face.png");
    private static final Identifier CARTOGRAPHER_FACE     = Identifier.fromNamespaceAndPath("exfilcraft", "textures/gui/map/cartographer_face.png");
    private static final Identifier DEFECTOR_FACE         = Identifier.fromNamespaceAndPath("exfilcraft", "textures/gui/map/defector_face.png");
    private static final Identifier ARCHEOLOGIST_FACE     = Identifier.fromNamespaceAndPath("exfilcraft", "textures/gui/map/archeologist_face.png");
    // Cleared whenever the map is closed.
    public static volatile boolean OPEN_INTENT = false;

    /**
     * Latest payload, read by tick, every hit test and every frame without a null check, so the
     * constructor and update() must be given a non-null snapshot.
     */
    private RaidSnapshotPayload snapshot;
    /**
     * Ticks since this screen was opened; only its value modulo REFRESH_INTERVAL is used.
     */
    private int ticks;
    /**
     * Countdown for the missing-compass hint, set to WARN_TICKS (60 ticks, about 3 s) and
     * decremented in tick().
     */
    private int warnTicks;
    private static final int WARN_TICKS = 60;
    // Terrain layers: colour vs greyscale, toggled with the mouse wheel.
    // Static, so the choice persists across opens.
    private static final int LAYER_COLOUR = 0;
    /**
     * Static, so every RaidMapScreen instance shares the last chosen layer.
     */
    private static final int LAYER_GREYSCALE = 1;
    private static int layer = LAYER_COLOUR;
    /**
     * Countdown (40 ticks) for the bottom hint naming the current layer after a scroll.
     */
    private int layerHintTicks;
    // One-shot per-open explored-request latch (see tick()).
    private boolean askedExplored;

    /**
     * Holds the initial snapshot; nothing is sent here, the first requests go out from tick().
     */
    public RaidMapScreen(RaidSnapshotPayload snapshot) {
        super(Component.literal("Raid Map"));
        this.snapshot = snapshot;
    }

    /**
     * Replaces the snapshot used by the next tick, click and frame; the tick counter, latch and
     * countdowns keep running.
     */
    public void update(RaidSnapshotPayload snapshot) {
        this.snapshot = snapshot;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        // Countdowns stop at zero, so the hints turn off on their own after 60 or 40 ticks.
        super.tick();
        if (warnTicks > 0) warnTicks--;
        if (layerHintTicks > 0) layerHintTicks--;
        // Once per open: ask the server for the explored chunks.
        if (!askedExplored) {
            // The latch is set before the send, so each screen instance asks for explored chunks
            // exactly once, on its first tick.
            askedExplored = true;
            ClientPacketDistributor.sendToServer(new RequestExploredPayload());
        }
        // Pre-increment means the first map-data poll goes out on tick 20, not on the first tick.
        if (++ticks % REFRESH_INTERVAL == 0) {
            ClientPacketDistributor.sendToServer(new RequestMapDataPayload());
            // Re-request this raid's terrain atlas while it is still missing.
            int key = snapshot.extras().terrainKey();
            // A key of 0 is taken to mean the snapshot names no atlas, so no terrain request is
            // sent for it.
            if (key != 0 && !ClientRaidTerrainState.has(key)) {
                ClientPacketDistributor.sendToServer(new RequestTerrainPayload());
            }
        }
    }

    /**
     * Returning true when closing keeps the key from also reaching the default handling.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // The map key or the inventory key closes the map; anything else goes to the default handling.
        if ((ModKeyMappings.OPEN_MAP.matches(event)
                || Minecraft.getInstance().options.keyInventory.matches(event))) {
            // Goes through onClose() so OPEN_INTENT is cleared along with the close.
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Cleared before the close so the flag is already false by the time the screen is gone.
        OPEN_INTENT = false;
        super.onClose();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Any non-zero vertical scroll flips the layer, whatever its direction; horizontal-only
        // scrolls fall through.
        if (scrollY != 0) {
            layer = layer == LAYER_COLOUR ? LAYER_GREYSCALE : LAYER_COLOUR;
            layerHintTicks = 40;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // Inverse of worldToPlot: plot px (0..plot) -> world coord.
    private static int plotToWorld(int px, int half, int plot) {
        double frac = px / (double) plot;            // 0..1 across
        return (int) Math.round(frac * 2 * half - half);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled; other buttons go to the default handling.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        int mx = (int) event.x();
        int my = (int) event.y();
        // Same layout as extractRenderState; if the two differ, clicks miss their icons. Example
        // 427x240 window: plot = 240-80 = 160, left = 133, top = 44.
        int plot = Math.min(width, height) - 80;
        if (plot < 64) plot = 64;
        int left = (width - plot) / 2;
        int top = (height - plot) / 2 + 4;
        // Half the mapped square in blocks, at least 1 so worldToPlot never divides by zero.
        int half = Math.max(1, snapshot.mapSize() / 2);
        // Server-sent marker size, at least 1, used as the half-extent of most square icons and as
        // their click tolerance.
        int sz = Math.max(1, snapshot.extras().markers().size());
        // Hit-test interactables FIRST (existing marker -> remove, else icon ->
        // place on it); only empty map background places a free marker.
        // Existing marker
        for (RaidSnapshotPayload.MarkerView mk : snapshot.extras().markers().markers()) {
            int px = left + worldToPlot(mk.x(), half, plot);
            int py = top + worldToPlot(mk.z(), half, plot);
            // Any click within sz+4 of some marker sends a removal with zero coordinates and no
            // marker identity, and it needs no compass check.
            if (Math.abs(mx - px) <= sz + 4 && Math.abs(my - py) <= sz + 4) { send(false, 0, 0, 0); return true; }
        }
        // Structure (skull-drawn bunkers use r=4).
        for (RaidSnapshotPayload.StructureView sv : snapshot.extras().structures()) {
            int px = left + worldToPlot(sv.x(), half, plot);
            int py = top + worldToPlot(sv.z(), half, plot);
            // Skull-drawn kinds 0 and 4 use a fixed half-extent of 4, the same as the hover test
            // in extractRenderState.
            int tol = (sv.markerKind() == 0 || sv.markerKind() == 4) ? 4 : sz;
            // Structures pass their own y, so the server gets a known height for the marker.
            if (Math.abs(mx - px) <= tol + 1 && Math.abs(my - py) <= tol + 1) { placeMarker(sv.x(), sv.y(), sv.z()); return true; }
        }
        // Zone
        for (RaidSnapshotPayload.Zone z : snapshot.zones()) {
            int px = left + worldToPlot(z.x(), half, plot);
            int py = top + worldToPlot(z.z(), half, plot);
            // Zones are tested only after markers and structures, so an overlapping structure
            // takes the click.
            if (Math.abs(mx - px) <= sz + 1 && Math.abs(my - py) <= sz + 1) { placeMarker(z.x(), z.y(), z.z()); return true; }
        }
        // Tunnel
        for (RaidSnapshotPayload.TunnelView t : snapshot.extras().tunnels()) {
            int px = left + worldToPlot(t.x(), half, plot);
            int py = top + worldToPlot(t.z(), half, plot);
            if (Math.abs(mx - px) <= sz + 1 && Math.abs(my - py) <= sz + 1) { placeMarker(t.x(), t.y(), t.z()); return true; }
        }
        // POI
        for (RaidSnapshotPayload.PoiView poi : snapshot.extras().pois()) {
            int px = left + worldToPlot(poi.x(), half, plot);
            int py = top + worldToPlot(poi.z(), half, plot);
            // POIs forward their track id along with the position.
            if (Math.abs(mx - px) <= sz + 1 && Math.abs(my - py) <= sz + 1) { placeMarker(poi.x(), poi.y(), poi.z(), poi.track()); return true; }
        }
        // Wanted pin
        for (RaidSnapshotPayload.WantedPinView wp : snapshot.extras().wantedPins()) {
            int px = left + worldToPlot(wp.x(), half, plot);
            int py = top + worldToPlot(wp.z(), half, plot);
            // Tolerance 5 matches the 10x10 pin square; y is Integer.MIN_VALUE, the "unknown
            // height" value also used for free markers.
            if (Math.abs(mx - px) <= 5 && Math.abs(my - py) <= 5) { placeMarker(wp.x(), Integer.MIN_VALUE, wp.z()); return true; }
        }
        // Air-drop courier
        for (RaidSnapshotPayload.AirDropView a : snapshot.extras().airDrops()) {
            // Drops with no courier have nothing clickable here.
            if (!a.hasCourier()) continue;
            int px = left + worldToPlot(a.courierX(), half, plot);
            int py = top + worldToPlot(a.courierZ(), half, plot);
            // Couriers get a wider tolerance (sz+3) to cover the 2px coloured frame around the
            // courier square.
            if (Math.abs(mx - px) <= sz + 3 && Math.abs(my - py) <= sz + 3) { placeMarker(a.courierX(), Integer.MIN_VALUE, a.courierZ(), a.courierTrack()); return true; }
        }
        // Empty map background places a free marker.
        if (mx >= left && mx <= left + plot && my >= top && my <= top + plot) {
            // Free markers carry no height (MIN_VALUE) and an empty track.
            placeMarker(plotToWorld(mx - left, half, plot), Integer.MIN_VALUE, plotToWorld(my - top, half, plot));
            return true;
        }
        // Clicks outside the plot that hit no icon go to the default handling.
        return super.mouseClicked(event, doubleClick);
    }

    /** Click-to-place: HUD hint if no compass, else ask the server. */
    private void placeMarker(int x, int y, int z) { placeMarker(x, y, z, ""); }

    /** Place with a track id passed along (terrain clicks pass ""). */
    private void placeMarker(int x, int y, int z, String track) {
        // With no compass, no packet is sent; the warn countdown starts instead and the bottom
        // hint shows.
        if (!hasCompass()) { warnTicks = WARN_TICKS; return; }
        send(true, x, y, z, track);
    }

    /** Client-side compass check (inventory or pocket), only to skip a
     *  pointless round-trip and show the hint. */
    private boolean hasCompass() {
        // When the server rule is off, every placement is allowed on the client.
        if (!ServerRules.flag(ServerRules.Rule.RAID_COMPASS_REQUIRED)) return true;
        LocalPlayer p = Minecraft.getInstance().player;
        // With no local player the check passes and the request goes to the server.
        if (p == null) return true;
        var inv = p.getInventory();
        // Scans every container slot, then the pocket attachment; the first compass found ends the
        // search.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(ModItems.RAID_COMPASS.get())) return true;
        }
        for (net.minecraft.world.item.ItemStack s : ModAttachments.getPocket(p).items) {
            if (s.is(ModItems.RAID_COMPASS.get())) return true;
        }
        return false;
    }

    /**
     * Two-argument overloads pass an empty track.
     */
    private void send(boolean set, int x, int y, int z) { send(set, x, y, z, ""); }

    private void send(boolean set, int x, int y, int z, String track) {
        // One packet per call; nothing is changed locally, so the result shows up only in a later
        // snapshot.
        ClientPacketDistributor.sendToServer(new PlaceMarkerPayload(set, x, y, z, track));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        // Dim the world behind the map.
        g.fill(0, 0, width, height, 0xC0000000);
        // Raid time remaining, near the top.
        int remaining = snapshot.durationTicks() - snapshot.elapsedTicks();
        // Remaining time can go below zero; formatTime clamps it to 0:00.
        g.centeredText(font, formatTime(remaining), width / 2, 12, COLOR_TEXT);

        // Must match the layout in mouseClicked so icons and hit tests line up.
        int plot = Math.min(width, height) - 80;
        if (plot < 64) plot = 64;
        int left = (width - plot) / 2;
        int top = (height - plot) / 2 + 4;

        // Map paper (vanilla's map background), drawn slightly larger than
        // the plot so it frames the terrain.
        int paperBorder = Math.max(2, Math.round(plot * 7f / 128f));
        // The whole 128x128 texture is stretched over the framed square.
        g.blit(RenderPipelines.GUI_TEXTURED, MAP_PAPER,
                left - paperBorder, top - paperBorder, 0, 0,
                plot + paperBorder * 2, plot + paperBorder * 2, 128, 128, 128, 128);
        // Terrain atlas beneath everything.
        int terrainKey = snapshot.extras().terrainKey();
        // No atlas yet means plain parchment colour; tick() keeps asking for the atlas.
        if (ClientRaidTerrainState.has(terrainKey)) {
            // The whole square atlas of res x res texels is scaled onto the plot, so plot pixels
            // and atlas UV share one linear mapping.
            int res = ClientRaidTerrainState.resolution;
            // Greyscale is used only if its texture exists; otherwise the colour atlas is drawn
            // even with the grey layer selected.
            if (layer == LAYER_GREYSCALE && ClientRaidTerrainState.hasGrey(terrainKey)) {
                g.blit(RenderPipelines.GUI_TEXTURED, ClientRaidTerrainState.GREY_TEXTURE_ID,
                        left, top, 0, 0, plot, plot, res, res, res, res);
                // Surveyed and explored chunks show through in colour.
                revealSurveyedChunks(g, left, top, plot);
            } else {
                g.blit(RenderPipelines.GUI_TEXTURED, ClientRaidTerrainState.TEXTURE_ID,
                        left, top, 0, 0, plot, plot, res, res, res, res);
            }
        } else {
            g.fill(left, top, left + plot, top + plot, COLOR_MAP_PAPER);            // fallback: just the parchment
        }

        // Placed markers.
        int half = Math.max(1, snapshot.mapSize() / 2);
        int sz = Math.max(1, snapshot.extras().markers().size());
        for (RaidSnapshotPayload.MarkerView mk : snapshot.extras().markers().markers()) {
            int px = left + worldToPlot(mk.x(), half, plot);
            int py = top + worldToPlot(mk.z(), half, plot);
            // Marker X has radius sz+2, slightly wider than the square icons.
            drawX(g, px, py, sz + 2, mk.color());
        }
        // Air drops: radius circle, then the courier square.
        for (RaidSnapshotPayload.AirDropView a : snapshot.extras().airDrops()) {
            // A drop with radius 0 or less gets no circle, though its courier may still be drawn
            // below.
            if (a.radius() <= 0) continue;
            int cx = left + worldToPlot(a.x(), half, plot);
            int cy = top + worldToPlot(a.z(), half, plot);
            // World radius to pixels: radius 32, half 128, plot 160 gives 32/256*160 = 20 px, with
            // a floor of 2.
            int rpx = Math.max(2, (int) Math.round(a.radius() / (2.0 * half) * plot));
            drawCircleOutline(g, cx, cy, rpx, airDropColor(a.colorIndex()),
                    left, top, left + plot, top + plot);
        }
        for (RaidSnapshotPayload.AirDropView a : snapshot.extras().airDrops()) {
            if (!a.hasCourier()) continue;
            int gx = left + worldToPlot(a.courierX(), half, plot);
            int gy = top + worldToPlot(a.courierZ(), half, plot);
            int r = sz + 1;
            // Coloured square 2px larger than the core; fillOutlined then adds a black ring and a
            // white core, giving colour, black, white from outside in.
            g.fill(gx - r - 2, gy - r - 2, gx + r + 2, gy + r + 2, airDropColor(a.colorIndex()));
            fillOutlined(g, gx - r, gy - r, gx + r, gy + r, 0xFFFFFFFF);
        }
        // Tunnels.
        for (RaidSnapshotPayload.TunnelView t : snapshot.extras().tunnels()) {
            int tx = left + worldToPlot(t.x(), half, plot);
            int tz = top + worldToPlot(t.z(), half, plot);
            int tColor = 0xFF4080FF;
            fillOutlined(g, tx - sz, tz - sz, tx + sz, tz + sz, tColor);
            // elevYIfNear hides the caret for tunnels more than CARET_REVEAL_DISTANCE blocks away.
            drawElevationCaret(g, tx, tz, sz, elevYIfNear(t.y(), t.x(), t.z()), snapshot.player().y(), tColor);
        }
        // Structures: kinds 0 and 4 draw the tier-tinted skull (4 crossed out
        // as cleared); other kinds draw a coloured square.
        for (RaidSnapshotPayload.StructureView sv : snapshot.extras().structures()) {
            int sx = left + worldToPlot(sv.x(), half, plot);
            int sy = top + worldToPlot(sv.z(), half, plot);
            if (sv.markerKind() == 0 || sv.markerKind() == 4) {
                // tierColor has alpha 0x80; OR-ing in 0xFF000000 makes the tint fully opaque.
                int tint = tierColor(sv.tier()) | 0xFF000000;
                g.blit(RenderPipelines.GUI_TEXTURED, BUNKER_SKULL,
                        sx - BUNKER_SKULL_SIZE / 2, sy - BUNKER_SKULL_SIZE / 2,
                        0.0f, 0.0f, BUNKER_SKULL_SIZE, BUNKER_SKULL_SIZE,
                        BUNKER_SKULL_SIZE, BUNKER_SKULL_SIZE, tint);
                // The caret offset uses the skull half-size, 4, rather than sz.
                drawElevationCaret(g, sx, sy, BUNKER_SKULL_SIZE / 2, elevYIfNear(sv.y(), sv.x(), sv.z()), snapshot.player().y(), tint);
                if (sv.markerKind() == 4) {
                    // Cleared bunkers keep their tier skull with a grey X of radius 4 over it.
                    drawX(g, sx, sy, BUNKER_SKULL_SIZE / 2, COLOR_CLEARED_X);
                }
            } else {
                fillOutlined(g, sx - sz, sy - sz, sx + sz, sy + sz, structureColor(sv));
                drawElevationCaret(g, sx, sy, sz, elevYIfNear(sv.y(), sv.x(), sv.z()), snapshot.player().y(), structureColor(sv));
            }
        }
        // Raid POIs: ranged ones as circles, otherwise an icon by label.
        for (RaidSnapshotPayload.PoiView poi : snapshot.extras().pois()) {
            int px = left + worldToPlot(poi.x(), half, plot);
            int py = top + worldToPlot(poi.z(), half, plot);
            // A positive radius makes the POI a ring only; no icon or caret is drawn for it.
            if (poi.radius() > 0) {
                int rpx = Math.max(3, (int) Math.round(poi.radius() / (2.0 * half) * plot));
                drawCircleOutline(g, px, py, rpx, poi.color(), left, top, left + plot, top + plot);
            } else if (poi.label().startsWith("Deep Dark Portal")) {
                drawSculkSquare(g, px, py, sz + 1);
                drawElevationCaret(g, px, py, sz + 1, elevYIfNear(poi.y(), poi.x(), poi.z()), snapshot.player().y(), poi.color());
            } else if ("Trader".equals(poi.label())
                    || "Chest Merchant".equals(poi.label())
                    || "Defector".equals(poi.label())
                    || "Archeologist".equals(poi.label())) {
                // Merchants show their face texture on a black square.
                var faceIcon = "Trader".equals(poi.label()) ? WANDERING_TRADER_FACE
                    : "Chest Merchant".equals(poi.label()) ? CARTOGRAPHER_FACE
                    : "Archeologist".equals(poi.label()) ? ARCHEOLOGIST_FACE
                    : DEFECTOR_FACE;
                // A 10x10 black square with the 8x8 face inset by one pixel on each side.
                g.fill(px - 5, py - 5, px + 5, py + 5, 0xFF000000);
                g.blit(RenderPipelines.GUI_TEXTURED, faceIcon, px - 4, py - 4, 0, 0, 8, 8, 8, 8);
                drawElevationCaret(g, px, py, 5, elevYIfNear(poi.y(), poi.x(), poi.z()), snapshot.player().y(), poi.color());
            } else if ("Treasure".equals(poi.label())) {
                // Treasure is an X in the POI colour.
                drawX(g, px, py, sz + 1, poi.color());
                drawElevationCaret(g, px, py, sz + 1, elevYIfNear(poi.y(), poi.x(), poi.z()), snapshot.player().y(), poi.color());
            } else if ("Village Under Attack".equals(poi.label())) {
                // Black outer frame, yellow inner frame, POI colour inside.
                g.fill(px - sz - 2, py - sz - 2, px + sz + 2, py + sz + 2, 0xFF000000);
                // The frames are drawn from the outside in, each 1px smaller, so only a 1px ring
                // of each shows.
                g.fill(px - sz - 1, py - sz - 1, px + sz + 1, py + sz + 1, 0xFFFFD54A);
                // POI colour fills the inner 2sz square.
                g.fill(px - sz, py - sz, px + sz, py + sz, poi.color());
                drawElevationCaret(g, px, py, sz + 1, elevYIfNear(poi.y(), poi.x(), poi.z()), snapshot.player().y(), poi.color());
            } else {
                // Unrecognised labels get a plain outlined square in the POI colour.
                fillOutlined(g, px - sz, py - sz, px + sz, py + sz, poi.color());
                drawElevationCaret(g, px, py, sz, elevYIfNear(poi.y(), poi.x(), poi.z()), snapshot.player().y(), poi.color());
            }
        }
        // Wanted pins: the target's face on a red square.
        for (RaidSnapshotPayload.WantedPinView wp : snapshot.extras().wantedPins()) {
            int px = left + worldToPlot(wp.x(), half, plot);
            int py = top + worldToPlot(wp.z(), half, plot);
            // Pins draw no elevation caret.
            g.fill(px - 5, py - 5, px + 5, py + 5, COLOR_WANTED_PIN);
            // Uses the cached unresolved profile for this target from wantedProfile.
            PlayerFaceExtractor.extractRenderState(
                    g, wantedProfile(wp.target()), px - 4, py - 4, 8);
        }
        // Exfil zones
        for (RaidSnapshotPayload.Zone z : snapshot.zones()) {
            int px = left + worldToPlot(z.x(), half, plot);
            int py = top + worldToPlot(z.z(), half, plot);
            // Open zones are green and closed ones grey, for both the icon and its caret.
            int zColor = z.open() ? COLOR_OPEN : COLOR_CLOSED;
            fillOutlined(g, px - sz, py - sz, px + sz, py + sz, zColor);
            drawElevationCaret(g, px, py, sz, elevYIfNear(z.y(), z.x(), z.z()), snapshot.player().y(), zColor);
        }
        // Player (vanilla decoration arrow with a gentle 0-20% pulse).
        int yx = left + worldToPlot(snapshot.player().x(), half, plot);
        int yz = top + worldToPlot(snapshot.player().z(), half, plot);
        // 1 + 0.1*(1 - cos(2πt/900)), t in ms mod 900: t=0 gives 1.0, t=450 gives 1.2, t=900 gives
        // 1.0 again.
        float pulse = 1.0f + SELF_PULSE_AMPLITUDE / 2 * (1.0f - (float) Math.cos(Util.getMillis() % SELF_PULSE_PERIOD_MS * 2.0 * Math.PI / SELF_PULSE_PERIOD_MS));
        // Translate first, so the rotation and scale act about the arrow's centre; pop restores
        // the pose so later icons are not transformed.
        g.pose().pushMatrix();
        g.pose().translate(yx, yz);
        // Yaw is in degrees; the arrow texture is turned an extra 180 degrees.
        g.pose().rotate((float) Math.toRadians(snapshot.player().yaw() + 180.0));
        g.pose().scale(pulse, pulse);
        g.blit(RenderPipelines.GUI_TEXTURED, PLAYER_DECORATION, -4, -4, 0, 0, 8, 8, 8, 8);
        g.pose().popMatrix();
        // Teammates use the same arrow (no pulse), tinted with their colour.
        for (RaidSnapshotPayload.Mate m : snapshot.extras().markers().mates()) {
            // Each mate's colour is passed as the blit tint; mates get no pulse.
            int color = m.color();
            int mxp = left + worldToPlot(m.x(), half, plot);
            int mzp = top + worldToPlot(m.z(), half, plot);
            g.pose().pushMatrix();
            g.pose().translate(mxp, mzp);
            g.pose().rotate((float) Math.toRadians(m.yaw() + 180.0));
            g.blit(RenderPipelines.GUI_TEXTURED, PLAYER_DECORATION, -4, -4, 0, 0, 8, 8, 8, 8, color);
            g.pose().popMatrix();
            // Half-extent 4 matches the 8x8 arrow.
            drawElevationCaret(g, mxp, mzp, 4, elevYIfNear(m.y(), m.x(), m.z()), snapshot.player().y(), color);
        }
        // Hover tooltips: name above the icon, distance in grey below.
        // Air-drop couriers
        for (RaidSnapshotPayload.AirDropView a : snapshot.extras().airDrops()) {
            if (!a.hasCourier()) continue;
            int gx = left + worldToPlot(a.courierX(), half, plot);
            int gy = top + worldToPlot(a.courierZ(), half, plot);
            // Hover uses sz+1, narrower than the sz+3 click tolerance for couriers.
            if (Math.abs(mouseX - gx) <= sz + 1 && Math.abs(mouseY - gy) <= sz + 1) {
                g.centeredText(font, "Air Drop Courier", gx, gy - sz - 10, COLOR_TEXT);
                g.centeredText(font, distanceTo(a.courierX(), a.courierZ()) + "m", gx, gy + sz + 2, COLOR_LABEL);
            }
        }
        // Tunnels
        for (RaidSnapshotPayload.TunnelView t : snapshot.extras().tunnels()) {
            int tx = left + worldToPlot(t.x(), half, plot);
            int tz = top + worldToPlot(t.z(), half, plot);
            if (Math.abs(mouseX - tx) <= sz + 1 && Math.abs(mouseY - tz) <= sz + 1) {
                // Same blue as the tunnel icon.
                int tColor = 0xFF4080FF;
                g.centeredText(font, "Tunnel", tx, tz - sz - 10, tColor);
                g.centeredText(font, distanceTo(t.x(), t.z()) + "m", tx, tz + sz + 2, COLOR_LABEL);
            }
        }
        // Structures; skull-drawn bunkers hit on the skull half-extent (r=4)
        for (RaidSnapshotPayload.StructureView sv : snapshot.extras().structures()) {
            int sx = left + worldToPlot(sv.x(), half, plot);
            int sy = top + worldToPlot(sv.z(), half, plot);
            // The same half-extent rule as the click test: 4 for skulls, sz for squares.
            int hit = (sv.markerKind() == 0 || sv.markerKind() == 4) ? 4 : sz;
            if (Math.abs(mouseX - sx) <= hit + 1 && Math.abs(mouseY - sy) <= hit + 1) {
                // Kinds 0, 1 and anything unlisted read "Bunker"; only kind 4 says cleared.
                String name = switch (sv.markerKind()) {
                    case 2 -> "Camp";
                    case 3 -> "Tower";
                    case 4 -> "Bunker (Cleared)";
                    default -> "Bunker";
                };
                // Kind 1 uses the fixed bunker red, while 0, 4 and unlisted kinds use the opaque
                // tier tint that matches the skull.
                int color = switch (sv.markerKind()) {
                    case 1 -> COLOR_BUNKER;
                    case 2 -> COLOR_CAMP;
                    case 3 -> COLOR_TOWER;
                    default -> tierColor(sv.tier()) | 0xFF000000;
                };
                g.centeredText(font, name, sx, sy - hit - 10, color);
                g.centeredText(font, distanceTo(sv.x(), sv.z()) + "m", sx, sy + hit + 2, COLOR_LABEL);
            }
        }
        // Resident deaths: the bunker skull glyph in white.
        for (RaidSnapshotPayload.DeathView d : snapshot.extras().markers().residentDeaths()) {
            int dx = left + worldToPlot(d.x(), half, plot);
            int dy = top + worldToPlot(d.z(), half, plot);
            int dHalf = 4;
            // Same 9x9 skull as bunkers, tinted white.
            g.blit(RenderPipelines.GUI_TEXTURED, BUNKER_SKULL, dx - dHalf, dy - dHalf, 0, 0, 9, 9, 9, 9, COLOR_RESIDENT_DEATH);
            drawElevationCaret(g, dx, dy, dHalf, elevYIfNear(d.y(), d.x(), d.z()), snapshot.player().y(), COLOR_RESIDENT_DEATH);
        }
        for (RaidSnapshotPayload.DeathView d : snapshot.extras().markers().residentDeaths()) {
            int dx = left + worldToPlot(d.x(), half, plot);
            int dy = top + worldToPlot(d.z(), half, plot);
            // Hover tolerance 4 matches the skull's half-size.
            int hit = 4;
            if (Math.abs(mouseX - dx) <= hit + 1 && Math.abs(mouseY - dy) <= hit + 1) {
                g.centeredText(font, d.name(), dx, dy - hit - 10, COLOR_TEXT);
                g.centeredText(font, distanceTo(d.x(), d.z()) + "m", dx, dy + hit + 2, COLOR_LABEL);
            }
        }
        // Raid POIs; a label containing a newline is shown as two lines.
        for (RaidSnapshotPayload.PoiView poi : snapshot.extras().pois()) {
            int px = left + worldToPlot(poi.x(), half, plot);
            int py = top + worldToPlot(poi.z(), half, plot);
            if (Math.abs(mouseX - px) <= sz + 1 && Math.abs(mouseY - py) <= sz + 1) {
                // A newline splits the label: first line in POI colour 20 px above, remainder in
                // grey 10 px above, distance below.
                int nl = poi.label().indexOf('\n');
                if (nl >= 0) {
                    g.centeredText(font, poi.label().substring(0, nl), px, py - sz - 20, poi.color());
                    g.centeredText(font, poi.label().substring(nl + 1), px, py - sz - 10, COLOR_LABEL);
                } else {
                    g.centeredText(font, poi.label(), px, py - sz - 10, poi.color());
                }
                g.centeredText(font, distanceTo(poi.x(), poi.z()) + "m", px, py + sz + 2, COLOR_LABEL);
            }
        }
        // Wanted pins
        for (RaidSnapshotPayload.WantedPinView wp : snapshot.extras().wantedPins()) {
            int px = left + worldToPlot(wp.x(), half, plot);
            int py = top + worldToPlot(wp.z(), half, plot);
            // Same 5px tolerance as the click test; the text offsets clear the 10x10 square.
            if (Math.abs(mouseX - px) <= 5 && Math.abs(mouseY - py) <= 5) {
                g.centeredText(font, "Wanted: " + wp.name(), px, py - 15, COLOR_WANTED_PIN);
                g.centeredText(font, distanceTo(wp.x(), wp.z()) + "m", px, py + 7, COLOR_LABEL);
            }
        }
        // Zones
        for (RaidSnapshotPayload.Zone z : snapshot.zones()) {
            int px = left + worldToPlot(z.x(), half, plot);
            int py = top + worldToPlot(z.z(), half, plot);
            if (Math.abs(mouseX - px) <= sz + 1 && Math.abs(mouseY - py) <= sz + 1) {
                int color = z.open() ? COLOR_OPEN : COLOR_CLOSED;
                // Open zones count down to their deadline, using the same clamping as the raid
                // timer; closed ones just read CLOSED.
                String status = z.open() ? formatTime(z.deadlineTicks() - snapshot.elapsedTicks()) : "CLOSED";
                g.centeredText(font, status, px, py - sz - 10, color);
                g.centeredText(font, distanceTo(z.x(), z.z()) + "m", px, py + sz + 2, COLOR_LABEL);
            }
        }
        // The compass warning wins over the layer hint when both are active, since they share the
        // same spot.
        if (warnTicks > 0) {
            g.centeredText(font, "You need a Raid Compass to place markers", width / 2, height - 12, 0xFFFF6060);
        } else if (layerHintTicks > 0) {
            g.centeredText(font, layer == LAYER_GREYSCALE ? "Greyscale (scroll to toggle)" : "Color (scroll to toggle)", width / 2, height - 12, 0xFFC0C0C0);
        }
        // Widgets from the base screen are drawn after and over the map.
        super.extractRenderState(g, mouseX, mouseY, partial);
    }

    /** Over the greyscale atlas, blit the colour atlas back for every chunk
     *  that is held on a survey map or already explored. Chunks are merged
     *  into row runs and placed relative to the raid origin. */
    private void revealSurveyedChunks(GuiGraphicsExtractor g, int left, int top, int plot) {
        // With no local player, nothing is revealed and the grey atlas stays as drawn.
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return;
        // Held survey chunks are merged with the explored set in revealRuns, which reuses its last
        // result when neither has changed.
        int[] runs = revealRuns(heldSurveyChunks(p));
        if (runs.length == 0) return;
        int half = Math.max(1, snapshot.mapSize() / 2);
        // Origin turns absolute chunk positions into the raid-relative offsets that worldToPlot
        // expects.
        int originX = snapshot.player().originX();
        int originZ = snapshot.player().originZ();
        // Runs are flat triples (cz, cx0, cx1) with cx1 inclusive.
        for (int i = 0; i < runs.length; i += 3) {
            int cz = runs[i];
            int cx0 = runs[i + 1];
            int cx1 = runs[i + 2];
            // Chunk to block is <<4; the end uses cx1+1 so it is exclusive. Example: cx0=2, cx1=4,
            // originX=0 gives relX 32 to 80.
            int relX0 = (cx0 << 4) - originX;
            int relX1 = ((cx1 + 1) << 4) - originX;
            int relZ0 = (cz << 4) - originZ;
            int relZ1 = relZ0 + 16;
            // Skip runs entirely outside the mapped square.
            if (relX1 <= -half || relX0 >= half || relZ1 <= -half || relZ0 >= half) continue;
            // worldToPlot clamps, so a run that crosses the edge is cut at the plot border.
            int px0 = worldToPlot(relX0, half, plot);
            int px1 = worldToPlot(relX1, half, plot);
            int pz0 = worldToPlot(relZ0, half, plot);
            int pz1 = worldToPlot(relZ1, half, plot);
            // Skips runs that round or clamp to zero width or height.
            if (px1 > px0 && pz1 > pz0) {
                // UVs are the same plot fractions as the screen rectangle, so the colour atlas
                // lines up texel for texel with the grey one beneath.
                g.blit(ClientRaidTerrainState.TEXTURE_ID, left + px0, top + pz0, left + px1, top + pz1,
                        (float) px0 / plot, (float) px1 / plot, (float) pz0 / plot, (float) pz1 / plot);
            }
        }
    }

    private static final int SORT_BIAS = 1 << 24;   // keeps biased chunk coords non-negative
    private static final int ELEVATION_THRESHOLD = 2; // render caret when |dy| >= 2 (above OR below)
    private static final int CARET_X_OFFSET = -1;      // global horizontal shift of the elevation caret
    /**
     * Horizontal distance in blocks beyond which elevYIfNear suppresses carets.
     */
    private static final int CARET_REVEAL_DISTANCE = 64;

    /**
     * Static cache shared by every screen instance; it holds the runs for the key and version
     * stored beside it.
     */
    private static int[] revealRuns = new int[0];
    private static long revealRunsPendingKey = Long.MIN_VALUE;
    /**
     * -1 so the first call rebuilds, whatever version the exploration state reports.
     */
    private static int revealRunsAtlasVersion = -1;

    /** Cached runs: rebuilt only when the held survey set or the explored
     *  chunk version changes, not every frame. */
    private static int[] revealRuns(List<Long> pending) {
        // Order-sensitive hash of the survey list; heldSurveyChunks builds it in a stable scan
        // order, so an unchanged inventory gives the same key. null and empty both leave key 1.
        long key = 1;
        if (pending != null) for (long c : pending) key = key * 31 + c;
        // A change in the explored-chunk version also forces a rebuild.
        int atlasVersion = ClientExplorationState.version();
        if (key == revealRunsPendingKey && atlasVersion == revealRunsAtlasVersion) return revealRuns;
        revealRunsPendingKey = key;
        revealRunsAtlasVersion = atlasVersion;
        revealRuns = buildRuns(pending, ClientExplorationState.chunks());
        return revealRuns;
    }

    private static int[] buildRuns(List<Long> pending, long[] imprinted) {
        // Upper bound on runs: every chunk could start its own run.
        int n = (pending == null ? 0 : pending.size()) + imprinted.length;
        // Nothing held and nothing explored means no runs.
        if (n == 0) return new int[0];
        long[] keys = new long[n];
        int k = 0;
        if (pending != null) for (long c : pending) keys[k++] = sortKey(c);
        for (long c : imprinted) keys[k++] = sortKey(c);
        // Because of sortKey, a plain numeric sort orders chunks by row (cz), then by column (cx).
        Arrays.sort(keys);
        // Worst case needs three ints per chunk; trimmed at the end.
        int[] out = new int[n * 3];
        int w = 0;
        int runZ = 0, runX0 = 0, runX1 = 0;
        boolean open = false;
        long previous = Long.MIN_VALUE;
        for (long sorted : keys) {
            // Equal keys are adjacent after sorting, so a chunk in both sources is counted once.
            if (sorted == previous) continue;   // pending/imprinted overlap
            previous = sorted;
            // Undoes the bias from sortKey to get signed chunk coordinates back.
            int cx = (int) (sorted & 0xFFFFFFFFL) - SORT_BIAS;
            int cz = (int) (sorted >>> 32) - SORT_BIAS;
            // Extends the run only if the same row continues with the next column; otherwise the
            // open run is flushed and a new one starts.
            if (open && cz == runZ && cx == runX1 + 1) {
                runX1 = cx;
            } else {
                if (open) { out[w++] = runZ; out[w++] = runX0; out[w++] = runX1; }
                runZ = cz; runX0 = cx; runX1 = cx; open = true;
            }
        }
        // Flushes the last run. Example: chunks (1,0), (2,0), (5,0), (1,1) as (cx,cz) give [0,1,2,
        // 0,5,5, 1,1,1].
        if (open) { out[w++] = runZ; out[w++] = runX0; out[w++] = runX1; }
        // Trims to the triples actually written.
        return w == out.length ? out : Arrays.copyOf(out, w);
    }

    /** Biased chunk coords pack into one long whose numeric order is (cz, cx)
     *  => plain long sort = the run-merge order. */
    private static long sortKey(long packed) {
        // Biasing by 2^24 makes chunk coordinates from -2^24 upward non-negative, so the packed
        // long sorts by row then column.
        long cx = ChunkPos.getX(packed) + SORT_BIAS;
        long cz = ChunkPos.getZ(packed) + SORT_BIAS;
        // cz fills the high 32 bits and cx the low 32, masked so a sign bit in cx cannot spill
        // into cz.
        return (cz << 32) | (cx & 0xFFFFFFFFL);
    }

    /** Chunks of all held survey maps (inventory + pocket) as one packed
     *  list. null when nothing is carried. */
    private static List<Long> heldSurveyChunks(LocalPlayer p) {
        // The LinkedHashSet drops chunks shared by several maps and keeps first-seen order, which
        // keeps the revealRuns hash stable.
        LinkedHashSet<Long> union = new LinkedHashSet<>();
        var inv = p.getInventory();
        // Inventory slots are read first, then the pocket, each in index order.
        for (int i = 0; i < inv.getContainerSize(); i++) addSurveyChunks(inv.getItem(i), union);
        for (ItemStack s : ModAttachments.getPocket(p).items) addSurveyChunks(s, union);
        // Returns null for nothing found, which buildRuns and revealRuns treat the same as an
        // empty list.
        return union.isEmpty() ? null : new ArrayList<>(union);
    }

    private static void addSurveyChunks(ItemStack s, Set<Long> into) {
        // Only raid map items count; other stacks are ignored.
        if (!s.is(ModItems.RAID_MAP.get())) return;
        // Stacks without the pending-survey component add nothing.
        RaidSurvey sv = s.get(ModDataComponents.PENDING_SURVEY.get());
        if (sv != null) into.addAll(sv.chunks());
    }

    /** Plot pixel of a world offset (relative coords), clamped to the plot
     *  edge. */
    private static int worldToPlot(int world, int half, int plot) {
        // Example: half 128, plot 160, world 64 gives (64+128)/256 = 0.75, pixel 120. Offsets past
        // ±half clamp to 0 or 1, so off-map icons sit on the plot edge.
        double frac = (world + (double) half) / (2.0 * half);
        if (frac < 0) frac = 0;
        if (frac > 1) frac = 1;
        return (int) Math.round(frac * plot);
    }

    private int distanceTo(int x, int z) {
        // Long maths so squaring large coordinate differences cannot overflow int.
        long dx = (long) x - snapshot.player().x();
        long dz = (long) z - snapshot.player().z();
        // Horizontal distance only, in whole blocks, rounded; y is ignored.
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    /**
     * Kinds 0 and 4 never reach this from the icon pass, since they draw as skulls; any other kind
     * besides 2 and 3 gets bunker red.
     */
    private static int structureColor(RaidSnapshotPayload.StructureView s) {
        return switch (s.markerKind()) {
            case 2 -> COLOR_CAMP;
            case 3 -> COLOR_TOWER;
            default -> COLOR_BUNKER;
        };
    }

    /** Air-drop colour by the server-sent colour index. */
    private static int airDropColor(int tier) {
        return switch (tier) {
            case 0 -> 0xFFFFEA00;
            case 1 -> 0xFFFF8800;
            default -> 0xFFFF2222;
        };
    }

    /** Half-transparent tier tint for the bunker skull; callers force it
     *  opaque. */
    private static int tierColor(int tier) {
        return switch (tier) {
            case 1 -> 0x80FFD040;
            case 2 -> 0x80FF8020;
            case 3 -> 0x80FF4040;
            default -> 0x80A0A0A0;
        };
    }

    /** Unfilled circle outline (air-drop and POI radii); only pixels inside
     *  the plot are drawn. */
    private static void drawCircleOutline(GuiGraphicsExtractor g, int cx, int cy, int r,
                                          int color, int minX, int minY, int maxX, int maxY) {
        // At least 16 points, or two per pixel of radius; each point is one pixel, so r=20 gives
        // 40 dots round a circumference of about 126 px and larger rings show as dotted.
        int steps = Math.max(16, r * 2);
        for (int i = 0; i < steps; i++) {
            double a = 2 * Math.PI * i / steps;
            int px = cx + (int) Math.round(Math.cos(a) * r);
            int py = cy + (int) Math.round(Math.sin(a) * r);
            // The max bounds are exclusive, which clips each dot to the plot rectangle.
            if (px >= minX && py >= minY && px < maxX && py < maxY) {
                g.fill(px, py, px + 1, py + 1, color);
            }
        }
    }

    /** Keeps the icon's {@code y()} only within {@code CARET_REVEAL_DISTANCE}
     *  blocks horizontally; farther away it returns {@code MIN_VALUE}, which
     *  {@link #drawElevationCaret} treats as "no caret". */
    private int elevYIfNear(int iconY, int iconX, int iconZ) {
        // An unknown height passes through unchanged, whatever the distance.
        if (iconY == Integer.MIN_VALUE) return iconY;
        // Beyond CARET_REVEAL_DISTANCE blocks the height is hidden, so distant icons show no
        // caret.
        return distanceTo(iconX, iconZ) <= CARET_REVEAL_DISTANCE ? iconY : Integer.MIN_VALUE;
    }

    /** Small triangle beside the icon, pointing UP when the target is
     *  {@code ELEVATION_THRESHOLD} or more blocks above the player, or DOWN
     *  when that far below. */
    private static void drawElevationCaret(GuiGraphicsExtractor g, int cx, int cy, int iconHalf,
                                           int iconY, int playerY, int color) {
        // MIN_VALUE means unknown height: draw no caret.
        if (iconY == Integer.MIN_VALUE) return;
        // Example with player y 64: icon y 66 gives delta 2, caret up; y 65 gives delta 1, no
        // caret; y 61 gives delta -3, caret down.
        int delta = iconY - playerY;
        if (Math.abs(delta) < ELEVATION_THRESHOLD) return;
        boolean up = delta > 0;
        int h = 3;
        int x = cx + CARET_X_OFFSET;
        // Up carets sit above the icon and down carets below it, each with a 2px gap from the
        // icon's half-extent.
        int topY = up ? cy - iconHalf - 2 - h : cy + iconHalf + 2;
        // Shadow bottom-right (always visible over any background).
        fillCaret(g, x + 1, topY + 1, h, up, 0xC0000000);
        // Forced opaque, so a half-transparent tier tint is drawn fully solid.
        fillCaret(g, x, topY, h, up, color | 0xFF000000);
    }
    /**
     * Row widths for h=3 pointing up are 1, 3 and 5 px (tip at top); pointing down they are 5, 3
     * and 1.
     */
    private static void fillCaret(GuiGraphicsExtractor g, int cx, int topY, int h, boolean up, int color) {
        for (int row = 0; row < h; row++) {
            int w = up ? row : (h - 1 - row);
            int y = topY + row;
            g.fill(cx - w, y, cx + w + 1, y + 1, color);
        }
    }

    /**
     * Each diagonal has 2r pixels, d from -r to r-1.
     */
    private static void drawX(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        // Black shadow first (dark X under a bright one) so markers stay
        // legible over terrain; then the bright diagonals.
        for (int d = -r; d < r; d++) {
            // 3x3 black blocks around each diagonal pixel form the shadow.
            g.fill(cx + d - 1, cy + d - 1, cx + d + 2, cy + d + 2, 0xFF000000);
            g.fill(cx + d - 1, cy - d - 2, cx + d + 2, cy - d + 1, 0xFF000000);
        }
        for (int d = -r; d < r; d++) {
            // The anti-diagonal is shifted by -1 in y so both strokes are symmetric about the
            // corner at (cx, cy); for r=2 the main stroke runs (-2,-2)..(1,1) and the other
            // (-2,1)..(1,-2).
            g.fill(cx + d, cy + d, cx + d + 1, cy + d + 1, color);
            g.fill(cx + d, cy - d - 1, cx + d + 1, cy - d, color);
        }
    }

    /** Deep Dark portal icon: a dark sculk square with a teal bezel and
     *  teal speckles, framed in black. */
    private static void drawSculkSquare(GuiGraphicsExtractor g, int cx, int cy, int r) {
        // The black frame is 1px larger than the (2r+1)-pixel body on every side.
        g.fill(cx - r - 1, cy - r - 1, cx + r + 2, cy + r + 2, 0xFF000000);
        g.fill(cx - r, cy - r, cx + r + 1, cy + r + 1, 0xFF0B2A2E);      // sculk body
        // The 1px bezel lies on the body's outer pixels.
        drawBorder(g, cx - r, cy - r, 2 * r + 1, 0xFF16E0C8);            // bezel
        // centre and corner speckles
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, 0xFF16E0C8);
        // Bottom-left and top-right speckles sit just inside the bezel; the centre speckle is 3x3.
        g.fill(cx - r + 1, cy + r - 1, cx - r + 2, cy + r, 0xFF16E0C8);
        g.fill(cx + r - 1, cy - r + 1, cx + r, cy - r + 2, 0xFF16E0C8);
    }

    /** Colored fill with a 1px black border just outside it, so markers stay
     *  legible over terrain and over each other. */
    private static void fillOutlined(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
        // The black rectangle is one pixel larger on each side, so a 1px ring shows around the
        // colour.
        g.fill(x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0xFF000000);
        g.fill(x0, y0, x1, y1, color);
    }

    private static void drawBorder(GuiGraphicsExtractor g, int left, int top, int size, int color) {
        // Four 1px strips for top, bottom, left and right; the corners are painted twice.
        g.fill(left, top, left + size, top + 1, color);
        g.fill(left, top + size - 1, left + size, top + size, color);
        g.fill(left, top, left + 1, top + size, color);
        g.fill(left + size - 1, top, left + size, top + size, color);
    }

    /**
     * 20 ticks per second; example: 2450 ticks gives 122 s, shown as "2:02". Negative input shows
     * "0:00".
     */
    private static String formatTime(int ticks) {
        int s = Math.max(0, ticks) / 20;
        return (s / 60) + ":" + String.format("%02d", s % 60);
    }

}
