/*
 * Shows the buyer's side of an auction trade: two payment slots, the goods slot, a line of price
 * terms for each priced slot, a status note and a Trade button that needs two clicks. Most of the
 * art is cut from the vanilla anvil texture. window() stretches the anvil frame to any size,
 * recess() draws slot sockets, and outline() rings each priced payment slot green or red using the
 * menu's slotSatisfied check. containerTick polls the menu on every tick through refreshButton, so
 * the button's state, label and armed flag follow the menu's status and paymentComplete. Closing
 * opens a new auction screen.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.auction.AuctionPrice;
import com.renrito.exfilcraft.auction.AuctionTradeMenu;
import com.renrito.exfilcraft.auction.PriceTerm;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.util.Emeralds;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The buyer's trade screen: two payment slots, the goods, and one Trade button. */
public class AuctionTradeScreen extends AbstractContainerScreen<AuctionTradeMenu> {

    /** Slots, arrow and frame are all cut from the anvil texture. */
    private static final Identifier ANVIL =
        Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    /**
     * Size of the anvil texture's panel. window() reads its corner and edge texels from the far
     * edges of this 176x166 area.
     */
    private static final int PANEL_W = 176;
    private static final int PANEL_H = 166;

    /**
     * Sheet size passed to every blit here, so all UVs are pixel positions on a 256x256 texture.
     */
    private static final int TEX = 256;
    /** The frame's corner size. */
    private static final int C = 4;

    /** One slot's 18x18 recess in the anvil texture, top-left at (26,46). */
    private static final int SLOT_U = 26;
    private static final int SLOT_V = 46;
    private static final int SLOT_SZ = 18;

    /**
     * The anvil's 22x15 arrow sprite, drawn between the payment slots and the goods slot.
     */
    private static final int ARROW_U  = 102;
    private static final int ARROW_V  = 48;
    private static final int ARROW_W  = 22;
    private static final int ARROW_H  = 15;
    /**
     * Opaque ARGB grey. It fills the inside of the frame, inset so the corner and edge blits draw
     * the border.
     */
    private static final int PANEL = 0xFFC6C6C6;

    /**
     * Slot x positions relative to leftPos. outline() pairs PAY_A_X with price slot 0 and PAY_B_X
     * with slot 1.
     */
    private static final int PAY_A_X  = 30;
    private static final int PAY_B_X  = 56;
    private static final int GOODS_X  = 124;
    private static final int ROW_Y    = 35;

    /** First terms line. */
    private static final int TEXT_TOP = 56;
    /**
     * With two term lines from y=56 and a status note, the text ends near y=85, just above the
     * button at 90.
     */
    private static final int LINE_H   = 10;

    private static final int BUTTON_Y = 90;
    /** The player inventory grid. */
    private static final int GRID_Y   = 126;

    /**
     * Passed to super as imageHeight. It is taller than PANEL_H, so the frame is stretched rather
     * than blitted whole. The hotbar spans y=184 to 202, which leaves 6 px of frame below it.
     */
    private static final int WINDOW_H = 208;

    /** Arms on first click, fires on the second. */
    private boolean armed = false;
    /**
     * Null until init() runs. refreshButton returns early while it is null.
     */
    private Button trade;

    public AuctionTradeScreen(AuctionTradeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, PANEL_W, WINDOW_H);

        // Puts the inventory label between the button, which ends at y=110, and the grid at y=126.
        this.inventoryLabelY = 116;
    }

    @Override
    protected void init() {
        super.init();

        // Read after super.init(), which has positioned the window.
        int bx = leftPos;
        int by = topPos;

        // The first click only arms the button and relabels it. The second click sends the action
        // to the server and disarms it. The button is clickable only while refreshButton finds
        // status 0 with full payment.
        trade = Button.builder(Component.literal("Trade"), b -> {
            if (!armed) {
                armed = true;
                refreshButton();
                return;
            }
            ClientPacketDistributor.sendToServer(AuctionActionPayload.of(9), new CustomPacketPayload[0]);
            armed = false;
        }).bounds(bx + 8, by + BUTTON_Y, PANEL_W - 16, 20).build();
        addRenderableWidget(trade);
        // Applies the current menu state to the newly built button. If armed survived an earlier
        // init, the label becomes Confirm?.
        refreshButton();
    }

    private void refreshButton() {
        if (trade == null) return;

        // Examples: status 4 gives a disabled Paid. Status 0 with complete payment while armed
        // gives Confirm?. Status 0 with incomplete payment gives a disabled Trade and clears
        // armed.
        int st = menu.status();
        boolean ok = st == 0 && menu.paymentComplete();
        trade.active = ok;
        trade.setMessage(Component.literal(
            st == 4 ? "Paid" : (armed && ok ? "Confirm?" : "Trade")));
        // Disarming whenever trading becomes unavailable means the next enable always starts from
        // a first click.
        if (!ok) armed = false;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Menu status and slot contents can change with no button event, so the button is
        // re-evaluated every tick.
        refreshButton();
    }

    @Override
    public void onClose() {
        super.onClose();
        // After the default close, opens a new auction screen.
        minecraft.gui.setScreen(new AuctionScreen(ClientAuctionState.fromFactionOfficer));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractBackground(g, mx, my, pt);

        int bx = leftPos;
        int by = topPos;

        // Frame, the two payment slots and the goods slot, with the anvil's arrow between.
        window(g, bx, by, imageWidth, imageHeight);

        recess(g, bx + PAY_A_X,  by + ROW_Y);
        recess(g, bx + PAY_B_X,  by + ROW_Y);
        recess(g, bx + GOODS_X, by + ROW_Y);
        // The arrow sits at x=92, between the second payment slot and the goods slot at 124, one
        // pixel below the slot row.
        g.blit(RenderPipelines.GUI_TEXTURED, ANVIL,
            bx + 92, by + ROW_Y + 1, ARROW_U, ARROW_V, ARROW_W, ARROW_H, TEX, TEX);

        // The player inventory beneath, three rows of storage and its hotbar.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                recess(g, bx + 8 + col * 18, by + GRID_Y + row * 18);
        // The hotbar sits 4 px below the third storage row: 126 + 54 + 4 = 184.
        for (int col = 0; col < 9; col++)
            recess(g, bx + 8 + col * 18, by + GRID_Y + 54 + 4);

        // Drawn after the recesses so the rings sit on top. A slot with no price term gets no
        // ring.
        outline(g, bx + PAY_A_X, by + ROW_Y, 0);
        outline(g, bx + PAY_B_X, by + ROW_Y, 1);
    }

    /** Green around a slot that holds what it should, red around one that does not. */
    private void outline(GuiGraphicsExtractor g, int sx, int sy, int slot) {
        PriceTerm term = menu.termFor(slot);
        if (term == null) return;
        int col = menu.slotSatisfied(slot) ? 0xFF3FA34F : 0xFFB03030;
        // A 20x20 box from 2 px before the slot's top-left corner, drawn as four 1-px fills, one
        // per side.
        int x0 = sx - 2, y0 = sy - 2, x1 = sx + 18, y1 = sy + 18;
        g.fill(x0, y0, x1, y0 + 1, col);
        g.fill(x0, y1 - 1, x1, y1, col);
        g.fill(x0, y0, x0 + 1, y1, col);
        g.fill(x1 - 1, y0, x1, y1, col);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mx, int my) {
        g.text(font, "Buying", titleLabelX, titleLabelY, 0xFF3A3A3A, false);
        g.text(font, playerInventoryTitle.getString(), inventoryLabelX, inventoryLabelY,
            0xFF3A3A3A, false);

        // One line per priced slot: green when satisfied, red when not.
        int y = TEXT_TOP;
        // Only slots 0 and 1 can carry terms. An unpriced slot does not advance y, so the status
        // note moves up under whatever lines were drawn.
        for (int slot = 0; slot < 2; slot++) {
            PriceTerm term = menu.termFor(slot);
            if (term == null) continue;
            String line = (slot == 0 ? "Left slot: " : "Right slot: ")
                + AuctionPrice.describe(term);
            int col = menu.slotSatisfied(slot) ? 0xFF2F7A3F : 0xFF8A2A2A;
            // Trimmed to the window width minus an 8 px margin on each side.
            g.text(font, trim(line, imageWidth - 16), 8, y, col, false);
            y += LINE_H;
        }

        String note = statusText();
        if (!note.isEmpty()) g.text(font, trim(note, imageWidth - 16), 8, y, 0xFF5A5A5A, false);
    }

    /** What the menu is waiting on. */
    private String statusText() {
        // Codes 1 to 4 each have their own note. 0 and any other code fall through to the default,
        // which depends on whether the offer needs the seller's approval.
        return switch (menu.status()) {
            case 1 -> "Fill the slots to trade.";
            case 2 -> "Fee: "
                + Emeralds.count(menu.offer().fee())
                + " from your pockets.";
            case 3 -> "That listing is gone.";
            case 4 -> menu.offer().approval()
                ? "Paid. Waiting on the seller." : "Bought. It is in your Claims.";
            default -> menu.offer().approval()
                ? "The seller answers first." : "Trade to buy it outright.";
        };
    }

    /** Cuts text to fit the given width, ending with an ellipsis. */
    private String trim(String s, int px) {
        // Text that is too wide keeps its longest prefix that fits in px minus the ellipsis width,
        // then gets the ellipsis. Math.max keeps that width from going negative when px is
        // narrower than the ellipsis.
        if (font.width(s) <= px) return s;
        return font.plainSubstrByWidth(s, Math.max(0, px - font.width("\u2026"))) + "\u2026";
    }

    /** One slot's recess. */
    private void recess(GuiGraphicsExtractor g, int sx, int sy) {
        // Offset by one pixel so the 1-px border of the 18x18 recess falls outside the 16x16 area
        // at (sx, sy).
        g.blit(RenderPipelines.GUI_TEXTURED, ANVIL,
            sx - 1, sy - 1, SLOT_U, SLOT_V, SLOT_SZ, SLOT_SZ, TEX, TEX);
    }

    /** A flat panel framed by the anvil panel's corners and edges, stretched to size. */
    private void window(GuiGraphicsExtractor g, int bx, int by, int w, int h) {
        RenderPipeline p = RenderPipelines.GUI_TEXTURED;

        // Inset by C on every side so it sits inside the corner and edge blits.
        g.fill(bx + C, by + C, bx + w - C, by + h - C, PANEL);

        // Each corner copies the 4x4 texels at the matching corner of the 176x166 panel, for
        // example the bottom-right corner from (172,162).
        g.blit(p, ANVIL, bx,             by,             0,           0,           C, C, TEX, TEX);
        g.blit(p, ANVIL, bx + w - C,     by,             PANEL_W - C, 0,           C, C, TEX, TEX);
        g.blit(p, ANVIL, bx,             by + h - C,     0,           PANEL_H - C, C, C, TEX, TEX);
        g.blit(p, ANVIL, bx + w - C,     by + h - C,     PANEL_W - C, PANEL_H - C, C, C, TEX, TEX);

        // Top and bottom edges: one texture column stretched across.
        g.blit(p, ANVIL, bx + C,         by,             88,          0,           w - 2 * C, C, 1, C, TEX, TEX);
        g.blit(p, ANVIL, bx + C,         by + h - C,     88,          PANEL_H - C, w - 2 * C, C, 1, C, TEX, TEX);

        // The side edges stretch the single texel row at v=83 down h-2C pixels, which is 200 px
        // for this screen.
        g.blit(p, ANVIL, bx,             by + C,         0,           83,          C, h - 2 * C, C, 1, TEX, TEX);
        g.blit(p, ANVIL, bx + w - C,     by + C,         PANEL_W - C, 83,          C, h - 2 * C, C, 1, TEX, TEX);
    }
}
