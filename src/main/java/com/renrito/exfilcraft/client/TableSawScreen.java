package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.saw.TableSawMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The table saw screen: the cutting panel over the player inventory. The cut options reach the
 * menu through SawRecipeListPayload; a click on one chooses it here and on the server.
 */
public class TableSawScreen extends AbstractContainerScreen<TableSawMenu> {
    private static final Identifier BACKGROUND =
            Identifier.withDefaultNamespace("textures/gui/container/stonecutter.png");
    // The cuts sit four to a row in 16x18 cells on the panel, as on the stonecutter the background is.
    private static final int CUTS_X = 52;
    private static final int CUTS_Y = 14;
    private static final int CUT_W = 16;
    private static final int CUT_H = 18;
    private static final int CUTS_PER_ROW = 4;

    public TableSawScreen(TableSawMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.titleLabelY--;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        g.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0.0F, 0.0F,
                imageWidth, imageHeight, 256, 256);
        List<ItemStack> cuts = menu.options();
        for (int i = 0; i < cuts.size(); i++) {
            g.item(cuts.get(i), leftPos + CUTS_X + i % CUTS_PER_ROW * CUT_W,
                    topPos + CUTS_Y + i / CUTS_PER_ROW * CUT_H + 1);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int col = (int) Math.floor((event.x() - leftPos - CUTS_X) / CUT_W);
        int row = (int) Math.floor((event.y() - topPos - CUTS_Y) / CUT_H);
        int i = row * CUTS_PER_ROW + col;
        if (col >= 0 && col < CUTS_PER_ROW && row >= 0 && i < menu.options().size()
                && menu.clickMenuButton(minecraft.player, i)) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, i);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }
}
