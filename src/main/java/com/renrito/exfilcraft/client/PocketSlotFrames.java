package com.renrito.exfilcraft.client;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Vanilla-style 16x16 slot frames for the safe pocket and the cape slot. The empty-slot icons are
 * two 16x16 textures; the frame is the dark top/left, light bottom/right bevel vanilla draws
 * around its slots.
 */
public final class PocketSlotFrames {

    private static final Identifier SAFE_POCKET_EMPTY =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/gui/safe_pocket_empty.png");
    private static final Identifier CAPE_SLOT_EMPTY =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/gui/cape_slot_empty.png");

    private PocketSlotFrames() {}

    /** A safe-pocket frame, with the empty-slot icon while the pocket is empty. */
    public static void safePocket(GuiGraphicsExtractor g, int x, int y, boolean empty) {
        drawSlotFrame(g, x, y);
        if (empty) {
            // Drawn after the frame so the icon sits on the slot body.
            g.blit(RenderPipelines.GUI_TEXTURED, SAFE_POCKET_EMPTY, x, y, 0, 0, 16, 16, 16, 16);
        }
    }

    /** A cape-slot frame; hovering it while empty and carrying nothing shows a tooltip at the cursor. */
    public static void capeSlot(GuiGraphicsExtractor g, Font font, AbstractContainerMenu menu,
                                int mx, int my, int x, int y, boolean empty) {
        drawSlotFrame(g, x, y);
        if (!empty) {
            return;
        }
        g.blit(RenderPipelines.GUI_TEXTURED, CAPE_SLOT_EMPTY, x, y, 0, 0, 16, 16, 16, 16);
        // Half-open hit test: x through x+15 inclusive. No tooltip while an item is on the cursor.
        if (mx < x || mx >= x + 16 || my < y || my >= y + 16 || !menu.getCarried().isEmpty()) {
            return;
        }
        g.setTooltipForNextFrame(font, List.of(
                Component.literal("Cape Slot").withStyle(ChatFormatting.GOLD),
                Component.literal("Put a cape here to wear it on your back.").withStyle(ChatFormatting.GRAY),
                Component.literal("Faction capes only go on while you are in that faction.")
                        .withStyle(ChatFormatting.DARK_GRAY)), Optional.empty(), mx, my);
    }

    /**
     * The bevel extends one pixel beyond the 16x16 slot on every side, so callers need a 1px
     * margin. fill's end coordinates are exclusive.
     */
    private static void drawSlotFrame(GuiGraphicsExtractor g, int x, int y) {
        g.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);       // slot body
        g.fill(x - 1, y - 1, x + 17, y, 0xFF373737);    // top dark
        g.fill(x - 1, y - 1, x, y + 17, 0xFF373737);    // left dark
        // The light strips are drawn after the dark ones, so the top-right and bottom-left corner
        // pixels end up light.
        g.fill(x - 1, y + 16, x + 17, y + 17, 0xFFFFFFFF);  // bottom light
        g.fill(x + 16, y - 1, x + 17, y + 17, 0xFFFFFFFF);  // right light
    }
}
