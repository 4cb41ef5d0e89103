package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.enchant.EnchantBenchMenu;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;

/**
 * Merchant screen with an extra strip below the vanilla panel holding the bench's slot row,
 * the glyphs between the slots, a title and a status line. The strip is drawn from pieces of
 * the vanilla anvil sheet.
 */
public class EnchantBenchScreen extends MerchantScreen {

    /**
     * The sheet is used only as a source for panel corners, edges and glyphs; TEX is its size for
     * UV scaling.
     */
    private static final Identifier ANVIL = Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    private static final int TEX = 256;
    private static final int PANEL_W = 176;
    private static final int PANEL_H = 166;
    private static final int C = 4;          // panel corner size, from the sheet
    private static final Identifier SLOT = Identifier.withDefaultNamespace("container/slot");
    private static final Identifier EMERALD_SLOT = Identifier.withDefaultNamespace("container/slot/emerald");

    // The strip: drawn directly below the vanilla panel.
    private static final int VANILLA_H = 166;
    private static final int STRIP = 56;
    /**
     * The strip starts at the panel's bottom edge, so every strip Y below is offset by the vanilla
     * height.
     */
    private static final int STRIP_Y = VANILLA_H;

    // Layout, relative to leftPos / topPos.
    private static final int LABEL_X = 8;
    private static final int LABEL_Y = 6 + STRIP_Y;
    private static final int ROW_Y = 21 + STRIP_Y;        // strip row: recess top 20, slot top 21
    private static final int LEFT_X = 62;
    private static final int RIGHT_X = 98;
    private static final int EMERALD_X = 134;
    /**
     * Row X values are item positions; slot() draws each recess one pixel up and left of them.
     */
    private static final int RESULT_X = 198;
    private static final int RECESS = 18;    // the panel's own slot size

    // Glyphs copied from the vanilla anvil sheet.
    private static final int PLUS_U = 53,    PLUS_V = 49,    PLUS_W = 13,  PLUS_H = 13;
    private static final int ARROW_U = 102,  ARROW_V = 48,   ARROW_W = 22, ARROW_H = 15;

    private static final int STATUS_Y = 43 + STRIP_Y;
    private static final int GREEN = 0xFF2E7D32;   // paid
    private static final int RED   = 0xFFAA0000;   // owed / invalid
    private static final int LABEL = 0xFF3F3F3F;   // the label's dark text colour

    public EnchantBenchScreen(MerchantMenu menu, Inventory inventory, Component component) {
        super(menu, inventory, component);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;

        // The strip spans imageWidth rather than PANEL_W, so it matches the merchant screen's full
        // width.
        window(g, x, y + STRIP_Y, imageWidth, STRIP);

        slot(g, x + LEFT_X, y + ROW_Y);
        slot(g, x + RIGHT_X, y + ROW_Y);
        slot(g, x + EMERALD_X, y + ROW_Y);
        slot(g, x + RESULT_X, y + ROW_Y);
        // Empty emerald input slot (menu slot 41) shows the emerald ghost.
        if (menu.getSlot(41).getItem().isEmpty()) {
            g.blitSprite(RenderPipelines.GUI_TEXTURED, EMERALD_SLOT, x + EMERALD_X, y + ROW_Y, 16, 16);
        }
        // Between the slots, not under them.
        glyph(g, x + between(LEFT_X, RIGHT_X, PLUS_W), y + ROW_Y + 2, PLUS_U, PLUS_V, PLUS_W, PLUS_H);
        glyph(g, x + between(RIGHT_X, EMERALD_X, PLUS_W), y + ROW_Y + 2, PLUS_U, PLUS_V, PLUS_W, PLUS_H);
        // The 15-high arrow sits one pixel down and the 13-high plus two, roughly centring each on
        // the 16-pixel item row.
        glyph(g, x + between(EMERALD_X, RESULT_X, ARROW_W), y + ROW_Y + 1, ARROW_U, ARROW_V, ARROW_W, ARROW_H);
    }

    /** X position that centres a glyph of the given width in the gap between two slot recesses. */
    private static int between(int a, int b, int glyphW) {
        // The gap runs from the left recess's right edge (a - 1 + 18) to the right recess's left
        // edge (b - 1).
        int gapLeft = a - 1 + RECESS, gapRight = b - 1;
        // Integer division puts any odd pixel on the right. Example: the plus between 62 and 98
        // gets gap 79..97, so 79 + (18 - 13) / 2 = 81.
        return gapLeft + (gapRight - gapLeft - glyphW) / 2;
    }

    private void glyph(GuiGraphicsExtractor g, int dx, int dy, int u, int v, int w, int h) {
        g.blit(RenderPipelines.GUI_TEXTURED, ANVIL, dx, dy, u, v, w, h, TEX, TEX);
    }

    private void slot(GuiGraphicsExtractor g, int slotX, int slotY) {
        // The recess is 18 square with a one-pixel border, so it starts one pixel before the
        // 16-pixel item area.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT, slotX - 1, slotY - 1, 18, 18);
    }

    /**
     * A panel in the vanilla style: a light fill, with corners and stretched edges taken from
     * the anvil sheet.
     */
    private void window(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        RenderPipeline pipe = RenderPipelines.GUI_TEXTURED;
        // Fill first so the corners and edges drawn after it cover the border; the edge blits need
        // w and h of at least 2 * C.
        g.fill(x + C, y + C, x + w - C, y + h - C, 0xFFC6C6C6);
        g.blit(pipe, ANVIL, x, y, 0, 0, C, C, TEX, TEX);                      // TL
        // Right corners come from u = PANEL_W - C and bottom ones from v = PANEL_H - C on the
        // sheet.
        g.blit(pipe, ANVIL, x + w - C, y, 172, 0, C, C, TEX, TEX);            // TR
        g.blit(pipe, ANVIL, x, y + h - C, 0, 162, C, C, TEX, TEX);            // BL
        g.blit(pipe, ANVIL, x + w - C, y + h - C, 172, 162, C, C, TEX, TEX);  // BR
        // Each edge stretches a single source column or row of the sheet across the whole span.
        g.blit(pipe, ANVIL, x + C, y, 88, 0, w - 2 * C, C, 1, C, TEX, TEX);            // top
        g.blit(pipe, ANVIL, x + C, y + h - C, 88, 162, w - 2 * C, C, 1, C, TEX, TEX);  // bottom
        g.blit(pipe, ANVIL, x, y + C, 0, 83, C, h - 2 * C, C, 1, TEX, TEX);            // left
        g.blit(pipe, ANVIL, x + w - C, y + C, 172, 83, C, h - 2 * C, C, 1, TEX, TEX);  // right
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        super.extractLabels(g, mouseX, mouseY);
        // Assumes the menu is an EnchantBenchMenu; the cast throws for any other MerchantMenu.
        EnchantBenchMenu menu = (EnchantBenchMenu) this.menu;

        Component title = menu.scope() == BenchScope.BOOKS
                ? Component.translatable("container.exfilcraft.book_merge")
                : Component.translatable("container.exfilcraft.enchant_bench");
        g.text(font, title, LABEL_X, LABEL_Y, LABEL, false);

        String status = statusText(menu);
        // Null means no status line at all, as while the inputs are incomplete.
        if (status == null) return;
        // Red for a reason or an unpaid price; green only once a valid preview is paid.
        int color = !menu.previewValid() ? RED : menu.paid() ? GREEN : RED;
        g.text(font, status, (imageWidth - font.width(status)) / 2, STATUS_Y, color, false);
    }

    /**
     * The price when the preview is valid, otherwise the reason there is no result
     * (null when there is nothing to say).
     */
    private String statusText(EnchantBenchMenu menu) {
        if (menu.previewValid()) {
            int cost = menu.previewCost();
            String over = cost + (cost == 1 ? " Emerald" : " Emeralds");
            // Once paid, only the price is shown, without "needed".
            if (menu.paid()) return over;
            // Above one stack of emeralds the price is also given in blocks of nine, rounded up:
            // 100 emeralds needs 12 blocks.
            if (cost > net.minecraft.world.item.Items.EMERALD.getDefaultMaxStackSize()) {
                int blocks = net.minecraft.util.Mth.positiveCeilDiv(cost, 9);
                return over + " needed (" + blocks + " Blocks)";
            }
            return over + " needed";
        }
        String reason = switch (menu.result()) {
            // INCOMPLETE and any result not listed here draw nothing.
            case INCOMPLETE -> null;
            case WRONG_BENCH -> "Not this merchant's trade";
            case NOTHING_TO_ADD -> "Nothing there it can take";
            case NEEDS_ENCHANTED_BASE -> "Enchant this one with a book first";
            case AT_CAP -> "No enchantment slots left";
            case BOOKS_DIFFER -> "Both books must match";
            case BOOK_MAXED -> "Already at its highest tier";
            case WRONG_DECIPHERER -> "Another trade's schematic";
            case NOTHING_TO_DECIPHER -> "Nothing known at this tier";
            case TOO_EXPENSIVE -> "Too expensive!";
            default -> null;
        };
        return reason;
    }
}
