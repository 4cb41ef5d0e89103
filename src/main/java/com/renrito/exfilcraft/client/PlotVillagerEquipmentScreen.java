package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.villager.PlotVillagerEquipmentMenu;
import com.renrito.exfilcraft.villager.ResidentTraits;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The resident's gear screen, drawn on the anvil texture: gear slots on both sides of a portrait
 * of the resident that follows the mouse, the stat column on the left and the trait lines below.
 * The weapon slot's background cycles between the sword and bow outlines.
 */
public final class PlotVillagerEquipmentScreen extends AbstractContainerScreen<PlotVillagerEquipmentMenu> {

    private static final Identifier ANVIL = Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    /** The anvil texture is 256² ; its visible frame is 166 high. */
    private static final int TEX = 256;
    private static final int FRAME_H = 166;
    /** The panel fill colour, the anvil's grey. */
    private static final int PANEL = 0xFFC6C6C6;

    // anvil.png slot wells: a 16² opening inside an 18² recessed frame whose top-left sits at 26,46.
    private static final int SLOT_U = 26;
    private static final int SLOT_V = 46;
    private static final int SLOT_SZ = 18;

    /** Top of the trait lines, below the portrait well. */
    private static final int TRAITS_Y = 94;

    // The portrait well the resident is drawn in.
    private static final int WELL_LEFT = 95;
    private static final int WELL_RIGHT = 148;
    private static final int WELL_TOP = 17;
    private static final int WELL_BOTTOM = 88;
    /** The area the resident is drawn into, inside the well. */
    private static final int DOLL_LEFT = 96;
    private static final int DOLL_RIGHT = 148;
    private static final int DOLL_TOP = 18;
    private static final int DOLL_BOTTOM = 88;
    private static final int DOLL_SCALE = 30;
    /** Ticks between swaps of the weapon slot's outline. */
    private static final int SILHOUETTE_TICKS = 40;

    private int ticks;

    public PlotVillagerEquipmentScreen(PlotVillagerEquipmentMenu menu, Inventory inventory, Component title) {
        // The width is fixed at the anvil's 176. The height comes from the menu, so the trait rows
        // fit.
        super(menu, inventory, title, 176, menu.panelHeight());
        // The player slots start at imageHeight - 82, so the inventory label sits 12 pixels above
        // them whatever the panel height.
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        Slot weapon = menu.weaponSlot();
        // Without a weapon slot nothing cycles, and ticks does not advance.
        if (weapon == null) {
            return;
        }
        // Ticks 0 to 39 show the sword outline, 40 to 79 the bow, and then it repeats.
        boolean bow = (ticks++ / SILHOUETTE_TICKS) % 2 == 1;
        weapon.setBackground(bow ? PlotVillagerEquipmentMenu.SLOT_BOW : PlotVillagerEquipmentMenu.SLOT_SWORD);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x = (width - imageWidth) / 2;
        int y = (height - imageHeight) / 2;
        // The anvil frame fitted to our height: its top rows at the top, its bottom rows at the
        // bottom, then the panel filled over the middle.
        int slice = 126;                                 // source rows taken from each end
        g.blit(RenderPipelines.GUI_TEXTURED, ANVIL, x, y,
                0f, 0f, imageWidth, slice, TEX, TEX);    // top of the frame
        g.blit(RenderPipelines.GUI_TEXTURED, ANVIL, x, y + imageHeight - slice,
                0f, FRAME_H - slice, imageWidth, slice, TEX, TEX); // bottom of the frame
        // The fill is inset 5 pixels so the frame edges from both slices stay visible. It covers
        // everything the anvil texture draws inside them.
        g.fill(x + 5, y + 5, x + imageWidth - 5, y + imageHeight - 5, PANEL);

        // Two columns of four gear slots, at x 78 and x 150, 18 pixels apart vertically.
        for (int ry : new int[]{18, 36, 54, 72}) {               // the four gear slots on each side
            recess(g, x + 78, y + ry);
            recess(g, x + 150, y + ry);
        }
        // The player inventory and hotbar slot frames, anchored to the bottom.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // The three inventory rows start 82 pixels above the bottom, so they move with the
                // panel height.
                recess(g, x + 8 + col * 18, y + imageHeight - 82 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar sits 4 pixels below the third inventory row (82 - 3*18 = 28, and 28 - 24
            // = 4).
            recess(g, x + 8 + col * 18, y + imageHeight - 24);   // the hotbar
        }

        Panels.well(g, x + WELL_LEFT, y + WELL_TOP, x + WELL_RIGHT, y + WELL_BOTTOM);
        PlotVillagerEntity villager = menu.villager();
        if (villager != null) {
            NpcIndicatorRenderHandler.suppressDuring(() -> InventoryScreen.extractEntityInInventoryFollowsMouse(g,
                    x + DOLL_LEFT, y + DOLL_TOP, x + DOLL_RIGHT, y + DOLL_BOTTOM, DOLL_SCALE,
                    0.0625f, mouseX, mouseY, villager));
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        super.extractLabels(g, mouseX, mouseY);
        PlotVillagerEntity villager = menu.villager();
        if (villager == null) {
            return;
        }
        int statY = 20;
        // Stat lines start at y 20 and are 12 pixels apart.
        for (Component line : PlotVillagerStatText.statColumn(villager, 0x404040)) {
            g.text(font, line, 8, statY, 0xFFFFFFFF, false);
            statY += 12;
        }
        List<Component> lines = PlotVillagerStatText.traitLines(ResidentTraits.modified(villager), true);
        int rows = menu.traitRows();
        if (rows > 0 && !lines.isEmpty()) {
            // Lines are shrunk only when they outnumber the rows, never enlarged. For 3 rows and 6
            // lines the scale is 0.5 and the pitch is 5.
            float scale = Math.min(1f, (float) rows / lines.size());
            float pitch = 10f * scale;
            for (int i = 0; i < lines.size(); i++) {
                Component line = lines.get(i);
                float lineWidth = font.width(line) * scale;
                g.pose().pushMatrix();
                // The line is centred on its scaled width and snapped to a whole pixel before
                // scaling.
                g.pose().translate((int) ((imageWidth - lineWidth) / 2f), TRAITS_Y + i * pitch);
                g.pose().scale(scale, scale);
                g.text(font, line, 0, 0, 0xFFFFFFFF, false);
                g.pose().popMatrix();
            }
        }
    }

    private void recess(GuiGraphicsExtractor g, int slotX, int slotY) {
        // The frame is offset by one pixel so its 18² recess surrounds the 16² slot at slotX,
        // slotY.
        g.blit(RenderPipelines.GUI_TEXTURED, ANVIL,
                slotX - 1, slotY - 1, (float) SLOT_U, (float) SLOT_V, SLOT_SZ, SLOT_SZ, TEX, TEX);
    }
}
