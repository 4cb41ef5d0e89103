package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.BackpackMenu;
import com.renrito.exfilcraft.raid.DeathBackpack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringUtil;
import net.minecraft.world.entity.player.Inventory;

/**
 * The death backpack's inventory, with a timer badge beside it while the backpack is
 * undisturbed.
 */
public class BackpackScreen extends AbstractContainerScreen<BackpackMenu> {

    private static final Identifier CONTAINER_BACKGROUND =
        Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    // The vanilla status effect frame, reused as the badge background.
    private static final Identifier EFFECT_BACKGROUND_SPRITE =
        Identifier.withDefaultNamespace("container/inventory/effect_background");
    private static final Identifier TIMER_ICON =
        Identifier.fromNamespaceAndPath("exfilcraft", "textures/mob_effect/backpack_timer.png");

    private static final int ROWS = 6;
    /** Frames in the timer icon strip, stacked vertically. */
    private static final int TIMER_STAGES = 9;
    private static final int BADGE_SIZE = 32;
    private static final int ICON_SIZE = 18;
    private static final int ICON_INSET = 7;
    private static final int BADGE_GAP = 2;

    public BackpackScreen(BackpackMenu menu, Inventory inv, Component title) {
        // 114 + 6 * 18 = 222 px tall.
        super(menu, inv, title, 176, 114 + ROWS * 18);
        // Label at 222 - 94 = 128.
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractBackground(g, mx, my, pt);
        int x = leftPos;
        int y = topPos;

        // The container's title and six rows (125 px), then the player inventory.
        g.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND,
            x, y, 0, 0, imageWidth, 125, 256, 256);
        // Lower part of the texture from v 126, 96 px tall, placed right below the 125 px top: 125
        // + 96 = 221 of the 222 px window.
        g.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND,
            x, y + 108 + 17, 0, 126, imageWidth, 96, 256, 256);

        if (badgeShown()) {
            int bx = badgeX();
            g.blitSprite(RenderPipelines.GUI_TEXTURED, EFFECT_BACKGROUND_SPRITE, bx, y, 32, 32);
            g.blit(RenderPipelines.GUI_TEXTURED, TIMER_ICON,
                bx + ICON_INSET, y + ICON_INSET, 0, timerStage() * ICON_SIZE,
                ICON_SIZE, ICON_SIZE, ICON_SIZE, TIMER_STAGES * ICON_SIZE);
        }
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor g, int mx, int my) {
        // The badge sits outside the window, so its hover is handled here.
        super.extractTooltip(g, mx, my);
        if (!badgeShown()) return;
        int bx = badgeX();
        // Hit box is the 32x32 badge, top-aligned with the window.
        if (mx >= bx && mx < bx + BADGE_SIZE && my >= topPos && my < topPos + BADGE_SIZE) {
            g.setTooltipForNextFrame(font, badgeLines(), Optional.empty(), mx, my);
        }
    }

    /** Who this kit is off, how they died, and how long it has left. */
    private List<Component> badgeLines() {
        var mark = menu.mark();
        List<Component> lines = new ArrayList<>(3);
        lines.add(mark == null || mark.owner().isEmpty()
            ? Component.translatable("exfilcraft.backpack.unknown_kit")
            : Component.translatable("exfilcraft.backpack.owner_kit", mark.owner()));
        if (mark != null) {
            String cause = DeathBackpack.tidyCause(mark.cause());
            if (!cause.isEmpty())
                lines.add(Component.literal(cause).withStyle(ChatFormatting.DARK_GRAY));
        }
        int s = menu.secondsLeft();
        lines.add(s > 0
            ? Component.translatable("exfilcraft.backpack.expiry", StringUtil.formatTickDuration(s * 20, 20.0F))
            : Component.translatable("exfilcraft.backpack.gone"));
        return lines;
    }

    /** Icon frame for the time left. */
    private int timerStage() {
        int s = menu.secondsLeft();
        int window = menu.windowSeconds();
        if (s <= 0 || window <= 0) return TIMER_STAGES - 1;
        // The last frame is reserved for the expired state.
        int remaining = TIMER_STAGES - 1;
        // Example: window 600 s, 300 s left gives (1 - 0.5) * 8 = 4, so frame 4. The clamp to 0..7
        // keeps frame 8 for the expired state. More time left than the window gives frame 0.
        return Math.clamp(Math.round((1.0F - (float) s / window) * remaining), 0, remaining - 1);
    }

    /** The badge sits just beyond the window's right edge. */
    private int badgeX() { return leftPos + imageWidth + BADGE_GAP; }

    /** Shown while the backpack is undisturbed, has a timer, and the badge fits on screen. */
    private boolean badgeShown() {
        // Hidden when fewer than 32 px remain between the badge's x and the screen's right edge.
        return menu.undisturbed() && menu.windowSeconds() > 0 && width - badgeX() >= BADGE_SIZE;
    }
}
