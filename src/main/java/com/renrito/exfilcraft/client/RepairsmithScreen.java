package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.repair.RepairsmithMenu;
import com.renrito.exfilcraft.util.Emeralds;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/** Anvil-style repair screen: slot recesses and glyphs cut from the anvil texture over a plain panel,
 *  plus the emerald cost readout. */
public class RepairsmithScreen extends AbstractContainerScreen<RepairsmithMenu> {
    private static final Identifier ANVIL = Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    private static final int TEX = 256;           // source texture atlas dimension
    private static final int PANEL = 0xFFC6C6C6;  // panel fill
    private static final int SLOT_U = 26, SLOT_V = 46, SLOT_SZ = 18;   // anvil slot recess; drawn at x-1 so it outlines a 16px inner square
    private static final int PLUS_U = 53, PLUS_V = 49, PLUS_W = 13, PLUS_H = 13;
    private static final int ARROW_U = 102, ARROW_V = 48, ARROW_W = 22, ARROW_H = 15;
    // empty-slot emerald outline sprite
    private static final Identifier EMERALD_SLOT = Identifier.withDefaultNamespace("container/slot/emerald");

    public RepairsmithScreen(RepairsmithMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
        // Places the inventory label 94 px above the panel bottom: 166 - 94 = 72.
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The parent background is drawn first so the panel sits on top of it.
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x = (width - imageWidth) / 2, y = (height - imageHeight) / 2;

        // anvil texture for the frame...
        g.blit(RenderPipelines.GUI_TEXTURED, ANVIL, x, y, 0, 0, imageWidth, imageHeight, TEX, TEX);
        // ...then a plain panel over it, inset 5px so only the frame edge shows
        g.fill(x + 5, y + 5, x + imageWidth - 5, y + imageHeight - 5, PANEL);

        // slot row; recess() draws the 18px frame one pixel up-left of the slot position
        recess(g, x + 17 - 1, y + 36 - 1);
        recess(g, x + 66 - 1, y + 36 - 1);
        recess(g, x + 84 - 1, y + 36 - 1);
        recess(g, x + 144 - 1, y + 36 - 1);
        // The emerald outlines are drawn in the background pass, so an item placed in either slot
        // covers them.
        emeraldGhost(g, x + 65, y + 35);
        emeraldGhost(g, x + 83, y + 35);
        glyph(g, x + 42, y + 37, PLUS_U, PLUS_V, PLUS_W, PLUS_H);
        glyph(g, x + 110, y + 36, ARROW_U, ARROW_V, ARROW_W, ARROW_H);

        // player inventory + hotbar recesses
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                recess(g, x + 8 + c * 18, y + 84 + r * 18);
        // The hotbar row starts at 142: three rows from 84 end at 138, which leaves a 4 px gap.
        for (int c = 0; c < 9; c++) recess(g, x + 8 + c * 18, y + 142);
    }

    private void recess(GuiGraphicsExtractor g, int slotX, int slotY) {
        g.blit(RenderPipelines.GUI_TEXTURED, ANVIL, slotX - 1, slotY - 1, SLOT_U, SLOT_V, SLOT_SZ, SLOT_SZ, TEX, TEX);
    }

    private void glyph(GuiGraphicsExtractor g, int dx, int dy, int u, int v, int w, int h) {
        g.blit(RenderPipelines.GUI_TEXTURED, ANVIL, dx, dy, u, v, w, h, TEX, TEX);
    }

    private void emeraldGhost(GuiGraphicsExtractor g, int slotX, int slotY) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, EMERALD_SLOT, slotX, slotY, 16, 16);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        // cost readout; above 1152 the item counts as too worked to repair
        int cost = menu.previewCost();
        // A cost of 0 or less shows no readout at all.
        if (cost > 0) {
            String text = cost > 1152 ? "Too worked to repair" : Emeralds.count(cost);
            // The readout is green when the menu reports a valid repair, and red otherwise.
            int color = menu.previewValid() ? 0xFF2E7D32 : 0xFFAA0000;
            graphics.text(font, text, 8, 56, color, false);
        }
    }
}
