package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.config.HudPlacement;
import com.renrito.exfilcraft.config.HudSide;
import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.network.QuestLogPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * Objective Tracker: a client-only panel that lists the pinned faction bounty and every
 * quest the player has pinned (synced from the {@code QuestLogPayload}). Each pinned quest
 * shows its title and its objective lines with live {@code cur/target} progress.
 *
 * <p>Hidden when disabled in the config, when the HUD is hidden or the debug screen is open,
 * and while the player-list (tab) is open.
 *
 * <p>Opacity comes from {@code QUEST_HUD_OPACITY}; position from the
 * {@code QUEST_HUD_SIDE}/{@code QUEST_HUD_PLACEMENT} enums. The panel is sized to its
 * widest line and rebuilt every frame.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class QuestTrackerHudOverlay implements GuiLayer {

    private static final Identifier LAYER_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "quest_tracker");

    private static final int PAD = 4;     // inner edge padding
    private static final int LINE_H = 10;
    private static final int MARGIN = 4;   // gap from the screen edge
    private static final int COUNT_GAP = 10;   // min gap between the objective label and its right-aligned progress count
    private static final int GROUP_GAP = 6;    // extra px before each new group (bounty|quest, quest|the next quest)
    private static final int MAX_QUESTS = 5;   // cap how many pinned quests this panel draws

    private static final int TITLE_RGB = 0xFFE060;  // quest title: pale yellow
    private static final int DONE_RGB = 0x8AE18A;   // completed objective line: light soft green
    private static final int LINE_RGB = 0xD0D0D0;   // pending objective line: light grey
    private static final int BOUNTY_TITLE_RGB = 0xFFC24A;  // bounty title: orange-yellow

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(LAYER_ID, new QuestTrackerHudOverlay());
    }

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        if (!ExfilCraftConfig.QUEST_HUD_ENABLED.get()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.gui.hud.isHidden() || mc.getDebugOverlay().showDebugScreen()) return;
        if (RaidHudLayout.playerListShowing()) return;   // the open player-list covers this corner anyway

        List<QuestLogPayload.Entry> pinned = ClientQuestLogState.pinnedQuests();
        // The bounty group needs both the pinned flag and a non-empty item id; otherwise only
        // quests are listed.
        boolean bountyPinned = ClientBountyState.pinned && !ClientBountyState.bountyItemId.isEmpty();
        if (pinned.isEmpty() && !bountyPinned) return;

        // Flatten into parallel lines (left text, right text, colour, group-start) with GROUP_GAP before
        // every quest header except the panel's first group. Header = quest title, objective = label with
        // live progress. The bounty group leads the panel when both are pinned.
        List<String> lefts = new ArrayList<>();
        List<String> rights = new ArrayList<>();
        List<Integer> rgb = new ArrayList<>();
        List<Boolean> groupStart = new ArrayList<>();
        int shown = 0;
        boolean first = true;
        if (bountyPinned) {
            FactionCollectible col = FactionCollectible.byId(ClientBountyState.bountyItemId);
            // Falls back to the raw id when it is not a known collectible.
            String itemName = col != null ? col.displayName() : ClientBountyState.bountyItemId;
            int held = ClientBountyState.bountyHeldCount;
            lefts.add("Faction Bounty"); rights.add(""); rgb.add(BOUNTY_TITLE_RGB); groupStart.add(false);
            lefts.add(itemName);
            rights.add("x" + held + " held");
            // Turns green once at least one is held.
            rgb.add(held > 0 ? DONE_RGB : LINE_RGB);
            groupStart.add(false);
            first = false;
        }
        for (QuestLogPayload.Entry q : pinned) {
            // Post-increment means the check sees 0..4 before each quest, so at most MAX_QUESTS
            // (5) are drawn and any later pinned quests are dropped without notice.
            if (shown++ >= MAX_QUESTS) break;
            lefts.add(q.title());
            rights.add("");
            rgb.add(TITLE_RGB);
            // The panel's first group gets no GROUP_GAP, so the top line sits right at PAD.
            groupStart.add(!first);
            first = false;
            for (QuestLogPayload.Line l : q.lines()) {
                // A line counts as done only when it has a positive target; zero-target lines stay
                // grey and, per the next lines, show no count.
                boolean done = l.target() > 0 && l.current() >= l.target();
                lefts.add(l.label());
                rights.add(l.target() > 0 ? l.current() + "/" + l.target() : "");
                rgb.add(done ? DONE_RGB : LINE_RGB);
                groupStart.add(false);
            }
        }
        if (lefts.isEmpty()) return;
        int gaps = 0; for (boolean gs : groupStart) if (gs) gaps++;

        Font font = mc.font;
        int maxW = 0;
        for (int i = 0; i < lefts.size(); i++) {
            int w = font.width(lefts.get(i));
            // Only rows with a right-hand count reserve COUNT_GAP, so titles never widen the panel
            // by it.
            if (!rights.get(i).isEmpty()) w += COUNT_GAP + font.width(rights.get(i));
            maxW = Math.max(maxW, w);
        }
        int panelW = maxW + PAD * 2;
        // Example: 3 lines and 1 group gap give 3*10 + 8 - 1 + 6 = 43 px tall.
        int panelH = lefts.size() * LINE_H + PAD * 2 - 1 + gaps * GROUP_GAP;

        int gw = g.guiWidth(), gh = g.guiHeight();
        HudSide side = ExfilCraftConfig.QUEST_HUD_SIDE.get();
        HudPlacement place = ExfilCraftConfig.QUEST_HUD_PLACEMENT.get();
        int x = side == HudSide.LEFT ? MARGIN : gw - panelW - MARGIN;
        int y = switch (place) {
            // TOP sits near the screen top; BOTTOM stays 40px clear of the hotbar area; MIDDLE centers.
            case TOP -> MARGIN * 4;
            case MIDDLE -> (gh - panelH) / 2;
            case BOTTOM -> (gh - panelH) - MARGIN - 40;
        };

        // Opacity (10..100%): multiplied into both the backing's alpha and the text's alpha.
        int op = Math.max(10, Math.min(100, ExfilCraftConfig.QUEST_HUD_OPACITY.get()));
        int textA = Math.round(255f * op / 100f);
        // Example at 50% opacity: backing alpha round(88.0) = 88, text alpha round(127.5) = 128.
        int bgA = Math.round(176 * op / 100f);   // 176 = 255*0.69, the backing's full opacity
        g.fill(x, y, x + panelW, y + panelH, (bgA << 24) | 0x0A0A0A);   // translucent dark panel

        int ty = y + PAD;
        for (int i = 0; i < lefts.size(); i++) {
            if (groupStart.get(i)) ty += GROUP_GAP;
            // The mask drops any alpha bits in the RGB constant before the opacity alpha is
            // applied.
            int color = (textA << 24) | (rgb.get(i) & 0xFFFFFF);
            g.text(font, lefts.get(i), x + PAD, ty, color);
            if (!rights.get(i).isEmpty()) {
                int rw = font.width(rights.get(i));
                g.text(font, rights.get(i), x + panelW - PAD - rw, ty, color);
            }
            ty += LINE_H;
        }
    }
}
