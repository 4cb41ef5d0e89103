package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.disenchant.DisenchantMenu;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;

/**
 * Stock {@link MerchantScreen} with an anvil-styled strip beneath it:
 * the weapon, emerald, book and result slots drawn as anvil recesses,
 * a ghost emerald in the emerald slot, the anvil's "+" and arrow
 * glyphs between them, a title and the cost preview line.
 */
public class DisenchantScreen extends MerchantScreen {

    private static final Identifier ANVIL =
            Identifier.withDefaultNamespace("textures/gui/container/anvil.png");


    private static final int TEX = 256;            // anvil.png atlas size

    private static final Identifier EMERALD_SLOT = Identifier.withDefaultNamespace("container/slot/emerald");


    private static final int SLOT_U = 26;
    private static final int SLOT_V = 46;
    private static final int SLOT_SZ = 18;

    // The anvil's "+" glyph / arrow glyph.
    private static final int PLUS_U = 53;      // "+" glyph
    private static final int PLUS_V = 49;
    private static final int PLUS_W = 13;
    private static final int PLUS_H = 13;
    private static final int ARROW_U = 102;    // result arrow glyph
    private static final int ARROW_V = 48;
    private static final int ARROW_W = 22;
    private static final int ARROW_H = 15;
    private static final int VANILLA_H = 166;
    private static final int STRIP = 50;

    // 9-slice source in anvil.png: corners, edge bands, center fill.
    private static final int PANEL_W = 176;        // source rect = the anvil window
    private static final int PANEL_H = 166;
    private static final int C = 4;                // corner size, screen px

    // Strip under the merchant panel (y 166, h 50).
    private static final int STRIP_Y = 166;

    // Slot row: weapon, emerald (ghost), book, result.
    private static final int WEAPON_X = 74;
    private static final int EMERALD_X = 120;
    private static final int BOOK_X = 138;
    private static final int RESULT_X = 184;
    private static final int ROW_Y = 178;
    private static final int LABEL_X = 8;
    private static final int LABEL_Y = 172;

    private static final Component TITLE =
            Component.translatable("container.exfilcraft.disenchant");

    public DisenchantScreen(MerchantMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        window(graphics, x, y + STRIP_Y, this.imageWidth, STRIP);
        recess(graphics, x + WEAPON_X, y + ROW_Y);
        recess(graphics, x + EMERALD_X, y + ROW_Y);
        recess(graphics, x + BOOK_X, y + ROW_Y);
        recess(graphics, x + RESULT_X, y + ROW_Y);
        // Ghost emerald drawn over the emerald slot's recess.
        emeraldGhost(graphics, x + EMERALD_X, y + ROW_Y);
        glyph(graphics, x + 98, y + ROW_Y + 2, PLUS_U, PLUS_V, PLUS_W, PLUS_H);
        glyph(graphics, x + 158, y + ROW_Y + 1, ARROW_U, ARROW_V, ARROW_W, ARROW_H);
    }

    /**
     * Anvil.png window at (x, y, w, h) via 9-slice: 4px corners at 1:1,
     * edge bands stretched, and a flat mid-gray fill in the middle.
     */
    private void window(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        RenderPipeline pipe = RenderPipelines.GUI_TEXTURED;
        g.fill(x + C, y + C, x + w - C, y + h - C, 0xFFC6C6C6);
        g.blit(pipe, ANVIL, x, y, 0, 0, C, C, TEX, TEX);
        g.blit(pipe, ANVIL, x + w - C, y, PANEL_W - C, 0, C, C, TEX, TEX);
        g.blit(pipe, ANVIL, x, y + h - C, 0, PANEL_H - C, C, C, TEX, TEX);
        g.blit(pipe, ANVIL, x + w - C, y + h - C, PANEL_W - C, PANEL_H - C, C, C, TEX, TEX);
        g.blit(pipe, ANVIL, x + C, y, PANEL_W / 2, 0, w - 2 * C, C, 1, C, TEX, TEX);
        g.blit(pipe, ANVIL, x + C, y + h - C, PANEL_W / 2, PANEL_H - C, w - 2 * C, C, 1, C, TEX, TEX);
        g.blit(pipe, ANVIL, x, y + C, 0, PANEL_H / 2, C, h - 2 * C, C, 1, TEX, TEX);
        g.blit(pipe, ANVIL, x + w - C, y + C, PANEL_W - C, PANEL_H / 2, C, h - 2 * C, C, 1, TEX, TEX);
    }

    /** The anvil's slot-sized recess (glyph (26,46), 18px), framing the slot at (slotX, slotY). */
    private void recess(GuiGraphicsExtractor g, int slotX, int slotY) {
        g.blit(RenderPipelines.GUI_TEXTURED, ANVIL, slotX - 1, slotY - 1, SLOT_U, SLOT_V, SLOT_SZ, SLOT_SZ, TEX, TEX);
    }

    /** Anvil glyph ("+" / arrow) drawn at its atlas size. */
    private void glyph(GuiGraphicsExtractor g, int dx, int dy, int u, int v, int w, int h) {
        g.blit(RenderPipelines.GUI_TEXTURED, ANVIL, dx, dy, u, v, w, h, TEX, TEX);
    }

    /** The stock empty-emerald slot sprite drawn over the recess. */
    private void emeraldGhost(GuiGraphicsExtractor g, int slotX, int slotY) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, EMERALD_SLOT, slotX, slotY, 16, 16);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // stock labels, then the strip title and the cost preview
        super.extractLabels(graphics, mouseX, mouseY);
        graphics.text(this.font, TITLE, LABEL_X, LABEL_Y, 0xFF404040, false);
        DisenchantMenu menu = (DisenchantMenu) this.menu;
        if (menu.hasWeapon() && menu.previewCost() > 0) {
            String text = menu.previewCost() + " Emeralds + 1 book";
            int color = menu.previewValid() ? 0xFF2E7D32 : 0xFFAA0000;
            graphics.text(this.font, text, (this.imageWidth - this.font.width(text)) / 2, 200, color, false);
        }
    }
}
