/*
 * Draws the fletching menu's screen over the crafting-table background texture. The panel image is
 * drawn at fixed offsets, so its grid, result box and inventory only line up if the menu places
 * its slots in those spots.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.fletching.FletchingMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Fletching Station screen: a crafting grid and result over the player inventory, on the
 * crafting-table panel.
 */
public class FletchingScreen extends AbstractContainerScreen<FletchingMenu> {
    private static final Identifier BACKGROUND =
            Identifier.withDefaultNamespace("textures/gui/container/crafting_table.png");

    public FletchingScreen(FletchingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The title is drawn at x 29 inside the panel.
        this.titleLabelX = 29;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // Copies an imageWidth × imageHeight region from the top-left of the 256×256 texture to
        // the panel origin, after the background from the super call.
        g.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0.0F, 0.0F,
                imageWidth, imageHeight, 256, 256);
    }
}
