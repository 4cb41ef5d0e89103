/*
 * Draws the kiln panel with the vanilla furnace textures. init centres the title. Each frame,
 * extractBackground lays the panel image at leftPos/topPos, then adds the flame sprite only while
 * the menu says it is lit. The progress arrow is always drawn, and both are sized from a 0–1
 * fraction read from the menu.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.kiln.KilnMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/**
 * The kiln screen: the furnace panel, with the flame and the progress arrow filled from the
 * menu's burn data.
 */
public class KilnScreen extends AbstractContainerScreen<KilnMenu> {
    private static final Identifier BACKGROUND =
            Identifier.withDefaultNamespace("textures/gui/container/furnace.png");
    private static final Identifier LIT_PROGRESS =
            Identifier.withDefaultNamespace("container/furnace/lit_progress");
    private static final Identifier BURN_PROGRESS =
            Identifier.withDefaultNamespace("container/furnace/burn_progress");

    public KilnScreen(KilnMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Centred over the panel, as the furnace title is.
        this.titleLabelX = (imageWidth - font.width(title)) / 2;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // Copies an imageWidth × imageHeight region from the top-left corner of the 256×256
        // texture.
        g.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0.0F, 0.0F,
                imageWidth, imageHeight, 256, 256);
        if (menu.isLit()) {
            // The flame shrinks from the top as the fuel burns down.
            int flame = Mth.ceil(menu.getLitProgress() * 13.0F) + 1;
            g.blitSprite(RenderPipelines.GUI_TEXTURED, LIT_PROGRESS, 14, 14, 0, 14 - flame,
                    leftPos + 56, topPos + 36 + 14 - flame, 14, flame);
        }
        // The width grows left to right from 0 to 24 pixels; at 0.5 it is 12.
        int arrow = Mth.ceil(menu.getBurnProgress() * 24.0F);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, BURN_PROGRESS, 24, 16, 0, 0, leftPos + 79, topPos + 34, arrow, 16);
    }
}
