/*
 * Shows a modal picker over the player's 36 main inventory slots and reports the chosen slot and
 * count through a Picked callback. A click on a slot is checked against AuctionRules. A refusal
 * stores its reason in blocked, which the render pass shows in place of the prompt. An accepted
 * click sets selectedSlot and rebuilds the widgets so Choose becomes active. When countable, the
 * count field, its steppers and All are kept within cap(). commit() clamps the count once more
 * before handing it on.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.auction.AuctionRules;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * A window in the anvil's style with the player's inventory drawn inside it, so the player picks
 * which stack to use. Slots the rules bar stay visible, but clicking one shows the reason instead
 * of selecting it. The hotbar is drawn as the bottom row.
 *
 * forSale checks AuctionRules.whyNotSellable instead of AuctionRules.reason; pooled lets the
 * count reach the total of that item across the whole inventory.
 */
public final class InventoryPickScreen extends Screen {
    /**
     * Receives the inventory index and a count of at least 1. It is called only from commit(), and
     * this screen does not close itself afterwards, so the callback decides what screen comes
     * next.
     */
    @FunctionalInterface public interface Picked { void accept(int slot, int count); }

    private static final Identifier PANEL = Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    /**
     * C is the corner size in pixels of the nine-slice window, and TEX is the sheet size that blit
     * uses to turn pixel coordinates into UVs.
     */
    private static final int PANEL_W = 176, PANEL_H = 166, TEX = 256, C = 4;
    private static final Identifier HIGHLIGHT_BACK = Identifier.withDefaultNamespace("container/slot_highlight_back");
    private static final Identifier HIGHLIGHT_FRONT = Identifier.withDefaultNamespace("container/slot_highlight_front");
    /** Region of inventory.png holding the main grid and the hotbar. */
    private static final int GRID_U = 7, GRID_V = 83, GRID_W = 162, GRID_H = 76, SLOT = 18, COLS = 9;
    /** Vertical offset of the hotbar row from the top of the grid. */
    private static final int HOTBAR_DY = 58;

    private final Screen parent;
    private final String prompt;
    /**
     * countable adds the count widgets, forSale picks which AuctionRules check a click uses, and
     * pooled widens cap() to the whole inventory.
     */
    private final boolean countable, forSale, pooled;
    private final Picked onPick;

    /** Inventory index of the chosen slot, or -1 when none is chosen. */
    private int selectedSlot = -1;
    /** Why the last clicked slot can't be picked; empty when there is nothing to explain. */
    private String blocked = "";

    /**
     * Stays null when not countable. Each rebuild replaces it with a new box that carries over the
     * old text.
     */
    private EditBox countField;
    private Button confirm;

    public InventoryPickScreen(Screen parent, String title, String prompt, boolean countable, Picked onPick) {
        // Defaults to no sale check and no pooling.
        this(parent, title, prompt, countable, false, false, onPick);
    }

    public InventoryPickScreen(Screen parent, String title, String prompt, boolean countable,
                               boolean forSale, Picked onPick) {
        this(parent, title, prompt, countable, forSale, false, onPick);
    }

    public InventoryPickScreen(Screen parent, String title, String prompt, boolean countable,
                               boolean forSale, boolean pooled, Picked onPick) {
        super(Component.literal(title));
        this.parent = parent;
        this.prompt = prompt;
        this.countable = countable;
        this.forSale = forSale;
        this.pooled = pooled;
        this.onPick = onPick;
    }

    @Override public boolean isPauseScreen() { return false; }

    /**
     * Cancel also routes here, so both ways out return to the screen that opened this one.
     */
    @Override public void onClose() { minecraft.gui.setScreen(parent); }

    // ---- Layout: the anvil geometry, sized to content --------------------------------------

    private int winW() { return Math.min(width - 40, PANEL_W + 26); }
    /**
     * Capped at 230 pixels but shrinks on short screens. At a height of 200 the window is 192
     * high, and winY() is (200 - 192) / 2 = 4.
     */
    private int winH() { return Math.min(height - 8, PANEL_H + 64); }
    private int winX() { return (width - winW()) / 2; }
    private int winY() { return (height - winH()) / 2; }
    private int gridX() { return winX() + (winW() - GRID_W) / 2; }
    /** The inventory grid starts below the prompt lines. */
    private int gridY() { return winY() + 26 + SLOT + 12; }
    private int countY() { return gridY() + GRID_H + 8; }
    /** Buttons sit at the window's bottom, or lower when the content above needs the room. */
    private int buttonsY() {
        // With counting, the buttons sit at least 110 pixels below gridY() (countY() is gridY() +
        // 84, plus 26). Without counting they sit 88 below, just under the grid.
        int floor = countable ? countY() + 26 : gridY() + GRID_H + 12;
        return Math.max(floor, winY() + winH() - 28);
    }

    @Override protected void init() {
        rebuild();
    }

    /**
     * Runs from init() and after each accepted slot click. It clears every widget first, so
     * confirm's active state and all positions are recomputed from the current size and selection.
     */
    private void rebuild() {
        clearWidgets();
        int by = buttonsY();
        // Splits the width into two buttons with 16-pixel margins and an 8-pixel gap. A 202-pixel
        // window gives two 81-pixel buttons.
        int bw = (winW() - 32 - 8) / 2;
        if (countable) {
            EditBox old = countField;
            // The box sits 18 pixels right of the stepper origin at gridX() + 62, and All starts
            // at gridX() + 136.
            int boxX = gridX() + 62 + 18;
            countField = Panels.field(font, boxX, countY(), 34, Component.literal("How many"));
            countField.setMaxLength(4);
            Panels.digitsOnly(countField);
            // Keeps the typed text across rebuilds, and starts at "1" on the first build.
            countField.setValue(old != null ? old.getValue() : "1");
            addRenderableWidget(countField);
            for (Button b : Panels.steppers(gridX() + 62, countY(), 34, this::stepCount)) {
                addRenderableWidget(b);
            }
            addRenderableWidget(Button.builder(Component.literal("All"),
                    b -> countField.setValue(String.valueOf(cap())))
                    .bounds(gridX() + 62 + 36 + 34 + 4, countY(), 28, 18).build());
        }
        confirm = Button.builder(Component.literal("Choose"), b -> commit())
                .bounds(winX() + 16, by, bw, 20).build();
        // Choose stays disabled until a slot is accepted.
        confirm.active = selectedSlot >= 0;
        addRenderableWidget(confirm);
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(winX() + 16 + bw + 8, by, bw, 20).build());
    }

    private ItemStack selectedStack() {
        // Reads the live inventory, so the stack may have changed since it was clicked. With no
        // selection or no player it gives ItemStack.EMPTY.
        if (minecraft == null || minecraft.player == null || selectedSlot < 0) return ItemStack.EMPTY;
        return minecraft.player.getInventory().getItem(selectedSlot);
    }

    /** Pooled: the total held of this exact item across the whole inventory, not just this stack. */
    private int cap() {
        ItemStack sel = selectedStack();
        if (sel.isEmpty()) return 1;
        // Unpooled, the limit is the clicked stack alone. It is never below 1, so clamping with
        // Math.min/Math.max cannot produce 0.
        if (!pooled) return Math.max(1, sel.getCount());
        if (minecraft == null || minecraft.player == null) return Math.max(1, sel.getCount());
        int total = 0;
        Inventory inv = minecraft.player.getInventory();
        // Counts every slot with the same item and components, the selected one included. Stacks
        // of 20, 64 and 10 give 94.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(sel, s)) total += s.getCount();
        }
        return Math.max(1, total);
    }

    private void stepCount(int delta) {
        // Clamps into 1..cap(). With cap 20 and count 19, a step of +5 yields 20.
        countField.setValue(String.valueOf(Math.max(1, Math.min(cap(), count() + delta))));
    }

    /**
     * The box takes only digits and at most 4 of them, so parsing cannot overflow. An empty box
     * throws and counts as 1, while "0" parses to 0 and is clamped later.
     */
    private int count() {
        try {
            return Integer.parseInt(countField.getValue());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private void commit() {
        ItemStack stack = selectedStack();
        if (stack.isEmpty()) return;
        // Clamps again because typed text can exceed cap() or be 0. A non-countable pick always
        // reports 1.
        int count = countable ? Math.max(1, Math.min(count(), cap())) : 1;
        onPick.accept(selectedSlot, count);
    }

    /** Slot -> pixels: indices 0-8 are the hotbar drawn on HOTBAR_DY, 9-35 are the real grid. */
    private int slotX(int slot) {
        // The +1 insets the 16-pixel item inside each 18-pixel cell. Slot 13 maps to column (13 -
        // 9) % 9 = 4, that is x = gridX() + 73.
        return gridX() + 1 + (slot < 9 ? slot : (slot - 9) % COLS) * SLOT;
    }

    private int slotY(int slot) {
        // Slot 35 maps to row 26 / 9 = 2, that is 36 pixels down. Hotbar slots 0 to 8 all sit 58
        // pixels down, below the main grid.
        return gridY() + 1 + (slot < 9 ? HOTBAR_DY : ((slot - 9) / COLS) * SLOT);
    }

    // ---- Input -----------------------------------------------------------------------------

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        if (minecraft != null && minecraft.player != null) {
            // Tests only indices 0 to 35, so other inventory indices are never offered.
            for (int slot = 0; slot < 36; slot++) {
                int x = slotX(slot), y = slotY(slot);
                if (mx < x || mx >= x + 16 || my < y || my >= y + 16) continue;
                ItemStack clicked = minecraft.player.getInventory().getItem(slot);
                // A click on an empty slot is consumed, and both selection and blocked text stay
                // as they were.
                if (clicked.isEmpty()) return true;
                String barred = forSale ? AuctionRules.whyNotSellable(clicked)
                        : AuctionRules.reason(clicked);
                // A non-null reason blocks the pick and leaves the previous selection in place.
                if (barred != null) {
                    blocked = barred;
                    return true;
                }
                blocked = "";
                // Switching to another slot resets the count to 1, while clicking the same slot
                // again keeps the typed count.
                if (slot != selectedSlot && countField != null) countField.setValue("1");
                selectedSlot = slot;
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                        SoundEvents.UI_BUTTON_CLICK, 1.0f));
                rebuild();
                return true;
            }
        }
        // Clicks outside the slots fall through to the buttons and the count box.
        return super.mouseClicked(event, doubleClick);
    }

    // ---- Render ----------------------------------------------------------------------------

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        g.fill(0, 0, width, height, 0xB0101010);
        window(g, winX(), winY(), winW(), winH());
        g.text(font, title.getString(), winX() + 16, winY() + 12, 0xFF3A3A3A, false);
        int py = winY() + 28;
        // The reason replaces the prompt, in red, until a later accepted click clears it.
        boolean barred = !blocked.isEmpty();
        for (FormattedCharSequence line : font.split(Component.literal(barred ? blocked : prompt), winW() - 32)) {
            g.text(font, line, winX() + 16, py, barred ? 0xFF8A2A2A : 0xFF5A5A5A, false);
            py += 10;
        }
        // inventory background from the vanilla container texture
        g.blit(RenderPipelines.GUI_TEXTURED, AbstractContainerScreen.INVENTORY_LOCATION,
                gridX(), gridY(), GRID_U, GRID_V, GRID_W, GRID_H, TEX, TEX);
        if (countField != null) Panels.fieldBorder(g, gridX() + 62 + 18, countY(), 34);
        // With no player there are no items to draw, so only the widgets are rendered.
        if (minecraft == null || minecraft.player == null) {
            super.extractRenderState(g, mouseX, mouseY, partial);
            return;
        }
        Inventory inv = minecraft.player.getInventory();
        // selection highlight: the back layer goes under the items, the front layer over them
        if (selectedSlot >= 0) {
            // Drawn before the items so it lies underneath them. The front layer drawn later
            // overlays them.
            g.blitSprite(RenderPipelines.GUI_TEXTURED, HIGHLIGHT_BACK,
                    slotX(selectedSlot) - 4, slotY(selectedSlot) - 4, 24, 24);
        }
        ItemStack hover = ItemStack.EMPTY;
        int hoverSlot = -1;
        // The same pass finds the hovered slot for the white overlay and the tooltip.
        for (int slot = 0; slot < 36; slot++) {
            int x = slotX(slot), y = slotY(slot);
            ItemStack stack = inv.getItem(slot);
            if (!stack.isEmpty()) {
                g.fakeItem(stack, x, y);
                g.itemDecorations(font, stack, x, y);
            }
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                hoverSlot = slot;
                hover = stack;
            }
        }
        if (hoverSlot >= 0) {
            int x = slotX(hoverSlot), y = slotY(hoverSlot);
            g.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
        }
        if (selectedSlot >= 0) {
            g.blitSprite(RenderPipelines.GUI_TEXTURED, HIGHLIGHT_FRONT,
                    slotX(selectedSlot) - 4, slotY(selectedSlot) - 4, 24, 24);
        }
        if (countable) g.text(font, "How many:", gridX(), countY() + 5, 0xFF3A3A3A, false);
        // Widgets are drawn after the items, and the tooltip comes last so it lies on top of
        // everything.
        super.extractRenderState(g, mouseX, mouseY, partial);
        MarketTooltip.show(g, font, hover, mouseX, mouseY);
    }

    /** Nine-slice window from the anvil texture: corners copied, edges stretched from a one-pixel strip. */
    private void window(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        RenderPipeline pipe = RenderPipelines.GUI_TEXTURED;
        // Fills the centre with flat grey first, and the textured border is then drawn over its
        // edges.
        g.fill(x + C, y + C, x + w - C, y + h - C, 0xFFC6C6C6);
        g.blit(pipe, PANEL, x, y, 0, 0, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y, PANEL_W - C, 0, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x, y + h - C, 0, PANEL_H - C, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + h - C, PANEL_W - C, PANEL_H - C, C, C, TEX, TEX);
        // Each edge stretches a single texel row or column from the middle of the texture. For a
        // 202-wide window, one column at u = 88 is stretched across 194 pixels.
        g.blit(pipe, PANEL, x + C, y, PANEL_W / 2, 0, w - 2 * C, C, 1, C, TEX, TEX);
        g.blit(pipe, PANEL, x + C, y + h - C, PANEL_W / 2, PANEL_H - C, w - 2 * C, C, 1, C, TEX, TEX);
        g.blit(pipe, PANEL, x, y + C, 0, PANEL_H / 2, C, h - 2 * C, C, 1, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + C, PANEL_W - C, PANEL_H / 2, C, h - 2 * C, C, 1, TEX, TEX);
    }
}
