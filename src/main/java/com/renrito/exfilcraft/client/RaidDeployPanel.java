/*
 * Drives the raid-location list inside a host menu: one real button per map row, registered with
 * the host, plus per-row text and key icons drawn each frame. All map data is read from
 * ClientMapListState; the panel asks the server for a new list on requestNow and every 20 ticks.
 * refresh re-syncs cooldown end times and rebuilds the buttons only when the row count changes;
 * otherwise it just relabels them. Clicking a row either deploys at once (open squad rally) or
 * arms a confirm that a second click within 60 ticks turns into a deploy request, after which the
 * host is closed. layout must run first so the rows have positions.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.network.DeployRequestPayload;
import com.renrito.exfilcraft.network.MapListPayload;
import com.renrito.exfilcraft.network.RequestMapListPayload;
import com.renrito.exfilcraft.network.SquadReadyHudPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The "Select raid location" panel — a list of map rows (map name + required-key icon,
 * right-aligned status/cooldown, inline Deploy / Join / Ready Up / Un-ready / locked button).
 * Rendered and refreshed by the hosting menu.
 */
public final class RaidDeployPanel {

    /** The host screen that owns real widgets (the menu registers/removes them). */
    public interface Host {
        void addPanelWidget(AbstractWidget w);
        void removePanelWidget(GuiEventListener w);
        Font panelFont();
        /**
         * Called right after a deploy request is sent, so the panel stops taking clicks.
         */
        void closePanelHost();
    }

    /**
     * Ticks between map-list requests sent from tick(); at 20 ticks per second that is one request
     * a second.
     */
    private static final int REFRESH_INTERVAL = 20;
    /**
     * Row pitch; buttons are 20 tall, leaving an 8 px gap between rows.
     */
    private static final int ROW_H = 28;
    private static final int BTN_W = 80;

    // Per-row raid phases
    private static final int OPEN = 0, SUFFOCATION = 1, RESETTING = 2, WARMUP = 3;

    private final Host host;
    private int x, y, w;

    private int ticks;
    /**
     * Starts at -1 so the first refresh rebuilds even when the list is empty.
     */
    private int builtCount = -1;
    /**
     * Button i belongs to entry i; buttons are only recreated in rebuildRows.
     */
    private final List<Button> rowButtons = new ArrayList<>();
    /** mapId → Util.getMillis() time the cooldown expires (so the timer ticks down smoothly). */
    private final Map<String, Long> cooldownEndMs = new HashMap<>();
    private static final int CONFIRM_TICKS = 60;   // 3s to confirm
    /**
     * Map waiting for a confirming click; cleared by deploy() or when armedTicksLeft runs out in
     * tick().
     */
    private String armedMapId = null;
    private int armedTicksLeft = 0;

    /**
     * Icon slot: a 16 px key icon plus a 4 px gap before the button.
     */
    private static final int KEY_W = 20;

    public RaidDeployPanel(Host host) { this.host = host; }

    /**
     * Button bounds are fixed at build time, so a new position means rebuilding every row.
     */
    public void layout(int x, int y, int w) {
        this.x = x;
        this.y = y;
        this.w = w;
        rebuildRows();
    }

    /** Ask the server for the freshest map list (e.g. on panel open). */
    public void requestNow() {
        ClientPacketDistributor.sendToServer(new RequestMapListPayload());
    }

    public void refresh() {
        syncCooldowns();
        // Only a change in row count needs new widgets; the same count just gets new labels.
        if (ClientMapListState.entries.size() != builtCount) rebuildRows();
        else updateButtons();
    }

    // ------------------------------------------------------------------
    // Rows / buttons
    // ------------------------------------------------------------------

    private void rebuildRows() {
        // Old buttons must be removed from the host before the list is cleared, or they would stay
        // on screen with no owner here.
        for (Button b : rowButtons) host.removePanelWidget(b);
        rowButtons.clear();

        List<MapListPayload.Entry> entries = ClientMapListState.entries;
        builtCount = entries.size();
        for (int i = 0; i < entries.size(); i++) {
            // The handler re-reads the live list at click time, because the entries may have been
            // replaced since this button was built; the size check covers a list that has since
            // shrunk.
            final int idx = i;
            int rowY = y + i * ROW_H;
            Button b = Button.builder(Component.literal("—"), btn -> {
                // Clicks do nothing while the deploy countdown runs.
                if (deployPending()) return;
                List<MapListPayload.Entry> cur = ClientMapListState.entries;
                if (idx < cur.size()) onRowClicked(cur.get(idx).id());
            }).bounds(x + w - BTN_W, rowY, BTN_W, 20).build();
            rowButtons.add(b);
            host.addPanelWidget(b);
        }
        updateButtons();
    }

    /**
     * Checks run in priority order: pending deploy, several contracts, mob cap, lobby, then the
     * normal window, cooldown and key rules. Only the first check blocks the lobby.
     */
    private void updateButtons() {
        boolean pending = deployPending();
        List<MapListPayload.Entry> entries = ClientMapListState.entries;
        // Bounded by both sizes, since entries can change between a rebuild and this call.
        int n = Math.min(rowButtons.size(), entries.size());
        for (int i = 0; i < n; i++) {
            MapListPayload.Entry e = entries.get(i);
            Button b = rowButtons.get(i);
            if (pending) {
                b.setMessage(Component.literal("Deploying…"));
                b.active = false;
                b.setTooltip(null);
                continue;
            }
            if (ClientMapListState.multipleContracts && !e.id().equals("lobby")) {
                b.setMessage(Component.literal("Multiple contracts detected"));
                b.active = false;
                b.setTooltip(Tooltip.create(Component.literal(
                    "You can only take ONE contract into a raid at a time. Leave the rest at home.")));
                continue;
            }
            if (!ClientMapListState.mobCapNote.isEmpty() && !e.id().equals("lobby")) {
                b.setMessage(Component.literal("Too many mobs"));
                b.active = false;
                b.setTooltip(Tooltip.create(Component.literal(ClientMapListState.mobCapNote)));
                continue;
            }
            if (e.id().equals("lobby")) {
                b.setMessage(Component.literal(e.players() > 0 ? "Join" : "Deploy"));
                b.active = true;
                b.setTooltip(null);
                continue;
            }
            // The window counts as open only in phase OPEN with at least the lockout left; e.g. a
            // 600-tick lockout and 599 ticks remaining shows "—" and a disabled button.
            boolean windowOpen = e.phase() == OPEN
                && e.remainingTicks() >= ServerRules.i(ServerRules.Rule.DEPLOY_LOCKOUT_TICKS);
            int cd = windowOpen ? cooldownRemaining(e.id()) : 0;
            SquadReadyHudPayload.Entry ready = (windowOpen && cd == 0)
                ? ClientSquadReadyState.forMap(e.id()) : null;
            // Either an open rally or holding the key allows deploying; cooldown and window still
            // come first.
            boolean deployable = windowOpen && cd == 0 && (ready != null || e.playerHasKey());

            String label;
            if (!windowOpen) label = "—";
            else if (cd > 0) label = formatSeconds(cd);
            else if (ready != null) label = ready.youReady() ? "Un-ready" : "Ready Up";
            else if (e.playerHasKey()) label = e.players() > 0 ? "Join" : "Deploy";
            else label = "Locked";

            // Quick confirm: only required when solo. With a ready rally already open
            // (e.g. Join a squad that's rallying) one click is enough, same as joining.
            boolean armed = deployable && e.id().equals(armedMapId);
            // A map armed earlier but no longer deployable shows its normal label; it stays armed
            // until the timer ends.
            if (armed) label = "Confirm?";
            b.setMessage(Component.literal(label));
            b.active = deployable;
            if (armed) {
                b.setTooltip(Tooltip.create(Component.literal("Click again to deploy")));
            } else if (cd > 0) {
                b.setTooltip(Tooltip.create(Component.literal(
                    "On cooldown — you recently left this raid")));
            } else if (!windowOpen || e.playerHasKey() || e.keyItemId().isEmpty()) {
                b.setTooltip(null);
            } else {
                b.setTooltip(Tooltip.create(Component.literal("Requires " + keyName(e.keyItemId()))));
            }
        }
    }

    private void onRowClicked(String mapId) {
        // Skip confirmation when joining an open squad rally — deploy immediately.
        if (ClientSquadReadyState.forMap(mapId) != null) {
            deploy(mapId);
            return;
        }
        // A second click on the armed map deploys. A click on another map moves the arm there and
        // restarts the 60 ticks.
        if (mapId.equals(armedMapId)) {
            deploy(mapId);
        } else {
            armedMapId = mapId;
            armedTicksLeft = CONFIRM_TICKS;
            updateButtons();
        }
    }

    private void deploy(String mapId) {
        // The arm is cleared before sending, so a reopened panel starts unarmed.
        armedMapId = null;
        armedTicksLeft = 0;
        ClientPacketDistributor.sendToServer(new DeployRequestPayload(mapId));
        host.closePanelHost();
    }

    public void tick() {
        // The map is disarmed exactly when the countdown reaches zero.
        if (armedTicksLeft > 0 && --armedTicksLeft == 0) armedMapId = null;
        // Keep cooldowns + phase live.
        if (++ticks % REFRESH_INTERVAL == 0)
            ClientPacketDistributor.sendToServer(new RequestMapListPayload());
        // Runs every tick, so cooldown labels count down from the local end times between server
        // replies.
        updateButtons();
    }

    // ------------------------------------------------------------------
    // Render
    // ------------------------------------------------------------------

    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        List<MapListPayload.Entry> entries = ClientMapListState.entries;
        Font font = host.panelFont();
        if (entries.isEmpty()) {
            g.centeredText(font, "Loading maps…", x + w / 2, y + 8, 0xFFC0C0C0);
            return;
        }
        // From the right edge: the button, then the key icon 20 px left of it, then the status
        // text right-aligned 4 px before the icon. With btnLeft=230, the icon sits at 210 and the
        // text ends at 206; without a key, the text ends at 226.
        int btnLeft = x + w - BTN_W;
        MapListPayload.Entry hoveredKey = null;
        for (int i = 0; i < entries.size(); i++) {
            MapListPayload.Entry e = entries.get(i);
            int rowY = y + i * ROW_H;
            g.text(font, e.displayName(), x, rowY + 6, 0xFFFFFFFF);

            Identifier tex = keyTexture(e.keyItemId());
            int rightEdge = btnLeft - 4;
            if (tex != null) {
                int kx = btnLeft - KEY_W, ky = rowY + 2;
                g.blit(RenderPipelines.GUI_TEXTURED, tex, kx, ky, 0.0F, 0.0F, 16, 16, 16, 16);
                rightEdge = kx - 4;
                // If several icons overlap the mouse, the last row wins; the tooltip is set once,
                // after the loop.
                if (mouseX >= kx && mouseX < kx + 16 && mouseY >= ky && mouseY < ky + 16)
                    hoveredKey = e;
            }
            String status = statusText(e);
            g.text(font, status, rightEdge - font.width(status), rowY + 6, statusColor(e));
        }
        if (hoveredKey != null) {
            g.setTooltipForNextFrame(font, Component.literal("Requires " + keyName(hoveredKey.keyItemId())),
                mouseX, mouseY);
        }
    }

    /**
     * Item texture ("textures/item/&lt;path&gt;.png" in the key's namespace) for a key item id,
     * or null when there is no key or the id doesn't parse.
     */
    static Identifier keyTexture(String keyItemId) {
        if (keyItemId == null || keyItemId.isEmpty()) return null;
        Identifier id = Identifier.tryParse(keyItemId);
        if (id == null) return null;
        // E.g. "ns:foo" gives "ns:textures/item/foo.png"; whether that texture exists is not
        // checked.
        return Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/item/" + id.getPath() + ".png");
    }

    public int rowY(int i) { return y + i * ROW_H; }

    // ------------------------------------------------------------------

    private static boolean deployPending() {
        // A running deploy countdown is what disables every row.
        return ClientRaidHudState.countdownSeconds > 0;
    }

    static String keyName(String keyItemId) {
        ItemStack s = keyStack(keyItemId);
        // Falls back to the raw id when the item is not in the registry.
        return s.isEmpty() ? keyItemId : s.getHoverName().getString();
    }

    private static ItemStack keyStack(String keyItemId) {
        if (keyItemId == null || keyItemId.isEmpty()) return ItemStack.EMPTY;
        Identifier id = Identifier.tryParse(keyItemId);
        if (id == null) return ItemStack.EMPTY;
        return BuiltInRegistries.ITEM.getOptional(id).map(ItemStack::new).orElse(ItemStack.EMPTY);
    }

    /**
     * Turns the server's whole-second cooldowns into local end times. For example, 30 s reported
     * at 1000 ms gives an end of 31000. A reply of 29 s at 2100 ms gives 31100, within 1200 ms of
     * the stored 31000, so the stored value is kept and the timer does not jump.
     */
    private void syncCooldowns() {
        List<MapListPayload.Entry> entries = ClientMapListState.entries;
        Set<String> live = new HashSet<>();
        for (MapListPayload.Entry e : entries) {
            if (e.cooldownSeconds() > 0) {
                live.add(e.id());
                long end = Util.getMillis() + e.cooldownSeconds() * 1000L;
                Long cur = cooldownEndMs.get(e.id());
                // Keep the existing end time unless it drifted noticeably, so the countdown doesn't jitter.
                if (cur != null && Math.abs(cur - end) <= 1200L) continue;
                cooldownEndMs.put(e.id(), end);
            }
        }
        // Drop maps that no longer have a cooldown.
        cooldownEndMs.keySet().retainAll(live);
    }

    private int cooldownRemaining(String id) {
        Long end = cooldownEndMs.get(id);
        if (end == null) return 0;
        long ms = end - Util.getMillis();
        // Rounds up, so 200 ms left still shows 1 s and the button unlocks only at zero.
        return ms <= 0 ? 0 : (int) Math.ceil(ms / 1000.0);
    }

    private static String statusText(MapListPayload.Entry e) {
        // E.g. 1 gives "1 player" and 0 gives "0 players".
        if (e.id().equals("lobby")) return e.players() + (e.players() == 1 ? " player" : " players");
        return switch (e.phase()) {
            case OPEN -> formatTime(e.remainingTicks());
            case SUFFOCATION -> "Closing…";
            case WARMUP -> e.stage().isEmpty() ? "Preparing…" : e.stage() + "…";
            // Covers RESETTING and any unlisted phase; a non-empty stage text replaces the generic
            // word.
            default -> e.stage().isEmpty() ? "Resetting…" : e.stage() + "…";
        };
    }

    private static int statusColor(MapListPayload.Entry e) {
        if (e.id().equals("lobby")) return 0xFF40C0FF;
        return switch (e.phase()) {
            case OPEN -> 0xFF40FF40;
            case SUFFOCATION -> 0xFFFF5040;
            case WARMUP -> 0xFFE0C040;
            default -> 0xFF807F80;
        };
    }

    private static String formatTime(int ticks) {
        // Ticks to m:ss at 20 ticks per second, e.g. 1250 ticks → 62 s → "1:02"; negative input
        // shows "0:00".
        int s = Math.max(0, ticks) / 20;
        return (s / 60) + ":" + String.format("%02d", s % 60);
    }

    private static String formatSeconds(int seconds) {
        // Same layout for plain seconds, e.g. 75 → "1:15".
        int s = Math.max(0, seconds);
        return (s / 60) + ":" + String.format("%02d", s % 60);
    }
}
