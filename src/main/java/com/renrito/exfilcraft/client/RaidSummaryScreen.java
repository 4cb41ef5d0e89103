/*
 * Draws a non-pausing summary of one raid from a RaidSummaryPayload: a fixed header with the
 * outcome, the level bar and the XP line, then a scrollable two-column body with an activity tally
 * on the left and an item grid on the right. extractRenderState clamps the shared scroll offset
 * against contentHeight, then draws both columns under a scissor, shifted up by that offset.
 * mouseScrolled only moves the offset, and the next frame clamps it. contentHeight must stay in
 * step with the row heights used by renderActivity and renderKitPanel, or the page scrolls too far
 * or not far enough.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.RaidSummaryPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Post-raid summary screen for a death or an extraction. */
public final class RaidSummaryScreen extends Screen {

    /**
     * Opaque ARGB colours; the leading FF is full alpha.
     */
    private static final int C_EXTRACT = 0xFF57C24A, C_DIED = 0xFFE0504A, C_LABEL = 0xFFFFFFFF;
    private static final int C_AMOUNT = 0xFFFFE060, C_MUTED = 0xFFB0B0B0, C_XP = 0xFF7CC6F0, C_BORDER = 0xFF000000;

    /**
     * Pitch of one grid cell in pixels; each cell is filled 17px square, which leaves a 1px gap
     * between cells.
     */
    private static final int SLOT = 18;

    private final RaidSummaryPayload data;
    /**
     * Pixel offset of the body, added to by mouseScrolled and clamped to [0, maxScroll] on each
     * frame.
     */
    private double scroll;

    private static final int COL_GAP = 18;

    public RaidSummaryScreen(RaidSummaryPayload data) {
        super(Component.literal(data.died() ? "Killed in Action" : "Extracted"));
        this.data = data;
    }

    /**
     * The game keeps running while the summary is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Keeps a 20px margin on each side, capped at 520: a width of 400 gives 360, and a width of
     * 800 gives 520.
     */
    private int panelW() { return Math.min(width - 40, 520); }
    private int panelX() { return (width - panelW()) / 2; }

    private int bodyTop() { return 102; }
    /**
     * The body ends 44px above the bottom, which leaves room for the Continue button at height -
     * 34.
     */
    private int bodyBottom() { return height - 44; }
    /**
     * With pw = 520 this gives (520 - 18) / 2 = 251, and cols() then gives (251 - 6) / 18 = 13;
     * the floor of 1 keeps the grid maths free of a divide by zero.
     */
    private int colW() { return (panelW() - COL_GAP) / 2; }
    private int cols() { return Math.max(1, (colW() - 6) / SLOT); } // 6 = grid indent

    @Override
    protected void init() {
        // A centred 140px button that closes the screen.
        addRenderableWidget(Button.builder(Component.literal("Continue"), b -> onClose())
                .bounds(width / 2 - 70, height - 34, 140, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xC8101018);
        int cx = width / 2;
        int px = panelX(), pw = panelW();

        boolean died = data.died();
        g.centeredText(font, Component.literal(died ? "KILLED IN ACTION" : "EXTRACTED"), cx, 22, died ? C_DIED : C_EXTRACT);
        if (died && !data.deathReason().isEmpty()) {
            g.centeredText(font, Component.literal(data.deathReason()), cx, 36, C_MUTED);
        }

        int barY = 58;
        int barH = 7;
        // The bar starts 52px in, to leave room for the "LEVEL n" label.
        int barX = px + 52, barW = pw - 60;
        g.text(font, Component.literal("LEVEL " + data.level()), px, barY - 1, C_LABEL, false);
        g.fill(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, C_BORDER);
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF202028);
        // Progress is clamped to [0, 1], so the fill stays inside the bar; with barW 460 and
        // progress 0.5 it is 230px.
        int fill = (int) (barW * Math.max(0, Math.min(1, data.xpProgress())));
        g.fill(barX, barY, barX + fill, barY + barH, 0xFF80E020);
        // On a death that cost levels, the loss line takes the place of the XP line.
        if (died && data.levelsLost() > 0) {
            g.centeredText(font, Component.literal("\u2212 " + data.levelsLost() + " LEVELS LOST"), cx, 74, C_DIED);
        } else {
            g.centeredText(font, Component.literal("+" + String.format("%,d", data.xpGained()) + " XP this raid"),
                    cx, 74, C_XP);
        }
        // divider below the xp line, above the scrolling body
        g.fill(px, bodyTop() - 11, px + pw, bodyTop() - 10, 0x40FFFFFF);

        // scrollable two-column body: Activity tally (left) + loot grid (right)
        int top = bodyTop(), bottom = bodyBottom();
        // Content 300px tall in a 200px viewport gives 100; content shorter than the viewport
        // gives 0.
        int maxScroll = Math.max(0, contentHeight() - (bottom - top));
        // The clamp happens here because mouseScrolled does not clamp, and because a resize can
        // shrink maxScroll.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        int cw = colW();
        int leftX = px + 6; // grid indent
        int rightX = px + cw + COL_GAP;
        // The clip keeps rows that have scrolled away from drawing over the header or the button.
        g.enableScissor(px, top, px + pw, bottom);
        renderActivity(g, leftX, top - (int) scroll);
        renderKitPanel(g, rightX, top - (int) scroll, mouseX, mouseY);
        g.disableScissor();
        // faint divider in the gap between the two columns
        int dx = px + cw + COL_GAP / 2;
        // This is drawn after the scissor is lifted, so it stays fixed while the body scrolls.
        g.fill(dx, top, dx + 1, bottom, 0x30FFFFFF);
        // cue that the page scrolls whenever the content overflows the viewport
        if (maxScroll > 0)
            g.centeredText(font, Component.literal("scroll for more"), cx, bottom + 1, 0x50FFFFFF);
        // The widgets are drawn last, so the Continue button sits above the body.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** the item grid shown in the loot panel: the lost kit on death, else the items gained. */
    private java.util.List<ItemStack> kitGrid() {
        return data.died() ? data.lostKit() : data.gainedKit();
    }

    /** total content height for the scroll math: the taller of the activity column and the kit panel. */
    private int contentHeight() {
        // At least one line is counted, because an empty tally still draws "none this raid".
        int facLines = Math.max(1, data.faction().size());
        // Each row is 12px plus 6px of padding, and both breakdowns are counted whatever the
        // labels are; 3 lines, 2 kills and 1 POI give (1+3+2+1)*12+6 = 90.
        int activityH = (1 + facLines + data.killBreakdown().size() + data.poiBreakdown().size()) * 12 + 6;
        java.util.List<ItemStack> grid = kitGrid();
        // 14 items in 13 columns give 2 rows, so kitH = 12 + 36 = 48.
        int gridRows = grid.isEmpty() ? 0 : (int) Math.ceil((double) grid.size() / cols());
        int kitH = 12 + (grid.isEmpty() ? 12 : gridRows * SLOT);
        return Math.max(activityH, kitH);
    }

    /** left column: Activity tally with per-line breakdowns for kills and POIs. */
    private void renderActivity(GuiGraphicsExtractor g, int left, int y) {
        boolean inFaction = data.inFaction();
        // Values end 8px inside the column's right edge.
        int numRight = left + colW() - 8;
        // The "+" prefix is used only inside a faction.
        String plus = inFaction ? "+" : "";
        if (inFaction) {
            // in a faction: one headline total
            int tot = data.faction().stream().mapToInt(RaidSummaryPayload.Line::amount).sum();
            drawTocRow(g, left, numRight, "Faction Points", "+" + tot, y, C_LABEL);
        } else {
            g.text(font, Component.literal("Activity"), left, y, C_LABEL, false);
        }
        y += 12;
        // With no lines, only the message is drawn and no rows follow.
        if (data.faction().isEmpty()) {
            g.text(font, Component.literal("none this raid"), left + 12, y, C_MUTED, false);
            return;
        }
        for (RaidSummaryPayload.Line l : data.faction()) {
            drawTocRow(g, left + 12, numRight, l.label(), plus + l.amount(), y, C_AMOUNT);
            y += 12;
            // Sub-rows appear only under lines labelled exactly "Kills" or "POIs Discovered".
            if (l.label().equals("Kills"))
                for (RaidSummaryPayload.Line k : data.killBreakdown()) {
                    drawTocRow(g, left + 24, numRight, k.label(), plus + k.amount(), y, C_MUTED);
                    y += 12;
                }
            else if (l.label().equals("POIs Discovered"))
                for (RaidSummaryPayload.Line k : data.poiBreakdown()) {
                    drawTocRow(g, left + 24, numRight, k.label(), plus + k.amount(), y, C_MUTED);
                    y += 12;
                }
        }
    }

    /** TOC row: {@code<indented label> ..dot leaders.. <right-aligned value>}. The dot run is sized
     *  from the font's measured widths so it fills the gap. */
    private void drawTocRow(GuiGraphicsExtractor g, int indentX, int numRight, String label, String amountStr, int y, int labelColor) {
        g.text(font, Component.literal(label), indentX, y, labelColor, false);
        int amtX = numRight - font.width(amountStr);
        g.text(font, Component.literal(amountStr), amtX, y, labelColor, false);

        int dotsStart = indentX + font.width(label) + 2;
        int dotsEnd = amtX - 2;
        int dotW = font.width(".");
        int unitW = font.width(". "); // one dot plus its trailing space
        // No dots are drawn when a glyph measures zero or the gap can't hold even one dot.
        if (dotW <= 0 || unitW <= 0 || dotsEnd - dotsStart < dotW) return;

        // how many dots fit the gap; the run is right-anchored against the value.
        int n = (dotsEnd - dotsStart + (unitW - dotW)) / unitW;
        StringBuilder dots = new StringBuilder(n * 2);
        for (int i = 0; i < n; i++) { if (i > 0) dots.append(' '); dots.append('.'); }
        String run = dots.toString();
        // The run is placed by its measured width from the value's side, so any slack falls next
        // to the label.
        int dotsX = dotsEnd - font.width(run);
        g.text(font, Component.literal(run), dotsX, y, C_MUTED, false);
    }

    /** right column: the loot heading + the item grid. */
    private void renderKitPanel(GuiGraphicsExtractor g, int left, int y, int mouseX, int mouseY) {
        // "Kit Protected" takes precedence over the death and extraction headings.
        String kitHeader = data.kitProtected() ? "Kit Protected" : data.died() ? "Kit Lost" : "Items Gained";
        int kitColor = data.died() && !data.kitProtected() ? C_DIED : C_EXTRACT;
        g.text(font, Component.literal(kitHeader), left, y, kitColor, false);
        y += 12;

        java.util.List<ItemStack> grid = kitGrid();
        if (grid.isEmpty()) {
            g.text(font, Component.literal(data.died() ? "nothing lost" : "nothing gained"),
                    left + 12, y, C_MUTED, false);
            return;
        }
        // renderGrid reads kitGrid itself, so both calls see the same list.
        renderGrid(g, left, y, mouseX, mouseY);
    }

    /** the item grid with hover tooltips. */
    private void renderGrid(GuiGraphicsExtractor g, int gx, int gy, int mouseX, int mouseY) {
        int cols = cols();
        java.util.List<ItemStack> items = kitGrid();
        for (int i = 0; i < items.size(); i++) {
            // Items fill the grid row by row: with 13 columns, i = 14 lands in column 1, row 1.
            int x = gx + (i % cols) * SLOT, y = gy + (i / cols) * SLOT;
            g.fill(x, y, x + SLOT - 1, y + SLOT - 1, 0xFF2B2B33);
            // Darker 1px top and left edges give the cell a sunken look.
            g.fill(x, y, x + SLOT - 1, y + 1, 0xFF16161B);
            g.fill(x, y, x + 1, y + SLOT - 1, 0xFF16161B);
            ItemStack st = items.get(i);
            g.fakeItem(st, x + 1, y + 1);
            if (st.getCount() > 1) {
                String c = Integer.toString(st.getCount());
                // Counts above 1 are drawn right-aligned in the lower half of the cell, with a
                // shadow.
                g.text(font, Component.literal(c), x + SLOT - 1 - font.width(c), y + 9, C_LABEL, true);
            }
            // tooltips only while the pointer is inside the visible body
            if (mouseX >= x && mouseX < x + SLOT - 1 && mouseY >= y && mouseY < y + SLOT - 1
                    && mouseY >= bodyTop() && mouseY <= bodyBottom()) {
                // The body check matters because cells clipped by the scissor can still lie under
                // the pointer.
                g.setTooltipForNextFrame(font, st, mouseX, mouseY);
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each scroll unit moves the body 16px; returning true consumes the event.
        scroll -= scrollY * 16; // scroll up (+) reveals earlier content; clamped in render
        return true;
    }
}
