/*
 * Shows a server-described NPC conversation and sends the player's choices back to the server. The
 * screen has two modes, chosen only by whether detailRow is null. Switching mode sets that field
 * and calls rebuildWidgets, which re-runs init to lay out the matching buttons. The init methods
 * store layout positions in fields that the render method reads. Buttons send
 * NpcDialogActionPayload with a numeric action, and closing sends ClosePlotShopPayload unless the
 * close came from the shop hand-off.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.ClosePlotShopPayload;
import com.renrito.exfilcraft.network.NpcDialogActionPayload;
import com.renrito.exfilcraft.network.OpenNpcDialogPayload;
import com.renrito.exfilcraft.network.OpenResidentMenuPayload;
import com.renrito.exfilcraft.villager.ResidentRequests;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Dialog screen for authored NPCs.
 *
 * <p>Two modes: a title + button LIST (rows, an optional shop hand-off, Leave), and a DETAIL
 * view for a single row (description, objectives, rewards and its action). A row matching the
 * data's {@code autoOpenQuestId} opens straight into its detail view.
 */
public final class NpcDialogScreen extends Screen {
    /**
     * BTN_STEP is BTN_H plus a 4px gap, so stacked buttons never touch; LINE_H is the height given
     * to each wrapped text line.
     */
    private static final int BTN_W = 240, BTN_H = 20, BTN_STEP = 24, LINE_H = 10;

    private final OpenNpcDialogPayload data;
    /**
     * These list-mode fields are filled by initList and only read by extractRenderState, so they
     * are valid once init has run.
     */
    private List<FormattedCharSequence> dialogLines = List.of();
    private int titleY, textTop, rewardY;

    private OpenNpcDialogPayload.Row detailRow;          // non-null => detail mode
    private List<Line> detailLines = List.of();
    private int detailTop;

    /**
     * A wrapped detail line with its ARGB colour; blank() uses empty text with colour 0 as a
     * spacer.
     */
    private record Line(FormattedCharSequence seq, int color) {}

    public NpcDialogScreen(OpenNpcDialogPayload data) {
        super(Component.literal(data.npcDisplayName()));
        this.data = data;
        // Open straight into the detail view of the requested row, if it is readable.
        if (!data.autoOpenQuestId().isEmpty()) {
            // Only the first readable row with a matching questId is chosen; with no match the
            // screen opens in list mode.
            for (OpenNpcDialogPayload.Row r : data.rows()) {
                if (readable(r) && r.questId().equals(data.autoOpenQuestId())) { detailRow = r; break; }
            }
        }
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The inventory key closes like Escape, through onClose, so the server still gets the
        // close notice.
        if (Minecraft.getInstance().options.keyInventory.matches(event)) { onClose(); return true; }
        return super.keyPressed(event);
    }

    @Override
    protected void init() {
        // Called on first show, on resize and by every rebuildWidgets, so a mode switch only has
        // to change detailRow first.
        if (detailRow == null) {
            initList();
        } else {
            initDetail();
        }
    }

    /** Set by a shop hand-off so closing the dialog doesn't tell the server to free the villager. */
    private boolean handingOff = false;

    @Override
    public void onClose() {
        if (!handingOff) {
            ClientPacketDistributor.sendToServer(new ClosePlotShopPayload());
        }
        super.onClose();
    }

    private void initList() {
        int cx = width / 2, x = cx - BTN_W / 2;
        // The wrap width is capped at 300 with a 20px margin per side: a width of 400 gives 300,
        // and a width of 200 gives 160.
        int wrapW = Math.min(300, width - 40);
        dialogLines = data.dialogText().isEmpty() ? List.of()
                : font.split(Component.literal(data.dialogText()), wrapW);
        List<OpenNpcDialogPayload.Row> rows = data.rows();
        // There is one button per row, an optional shop button and the Leave button; for example,
        // 3 rows with a shop gives 5 buttons.
        int buttons = rows.size() + (data.hasShop() ? 1 : 0) + 1;
        // Block above the buttons = title (16) + dialog + reward line; a 4px gap follows.
        int blockH = 16 + (dialogLines.isEmpty() ? 0 : dialogLines.size() * LINE_H + 6)
                + (data.rewardNote().isEmpty() ? 0 : LINE_H + 4);
        // For example, with no dialog text, no reward note and 5 buttons, h = 16 + 4 + 120 = 140;
        // on a 240-tall screen top = max(12, 120 - 70) = 50.
        int h = blockH + 4 + buttons * BTN_STEP;
        int top = Math.max(12, height / 2 - h / 2);
        titleY = top;
        textTop = titleY + 16;
        rewardY = textTop + (dialogLines.isEmpty() ? 0 : dialogLines.size() * LINE_H + 6);
        // The first button sits below the reward line plus the same 4px gap counted in h, so the
        // layout matches the centred height.
        int y = rewardY + (data.rewardNote().isEmpty() ? 0 : LINE_H + 4) + 4;

        for (OpenNpcDialogPayload.Row row : rows) {
            Button b = Button.builder(Component.literal(listLabel(row)), btn -> onListRow(row))
                    .bounds(x, y, BTN_W, BTN_H).build();
            // Disabled rows are still listed, but greyed out and unclickable.
            b.active = row.enabled();
            addRenderableWidget(b);
            y += BTN_STEP;
        }
        if (data.hasShop()) { // separate hand-off section
            // Action 2 is the shop hand-off; act marks handingOff before closing, so no
            // ClosePlotShopPayload is sent.
            addRenderableWidget(Button.builder(Component.literal("Continue to shop"), btn -> act(2, ""))
                    .bounds(x, y, BTN_W, BTN_H).build());
            y += BTN_STEP;
        }
        addRenderableWidget(Button.builder(Component.literal("Leave"), btn -> onClose())
                .bounds(x, y, BTN_W, BTN_H).build());
    }

    private static String listLabel(OpenNpcDialogPayload.Row r) {
        return switch (r.kind()) {
            // Kind 1 rows get a "Turn in: " prefix only when turnInReady is set; every other kind
            // shows its bare label.
            case 1 -> r.turnInReady() ? "Turn in: " + r.label() : r.label();
            case 2 -> r.label();
            default -> r.label();
        };
    }

    /** Whether a list row opens a detail view (offers, turn-ins, and enabled shop rows). */
    private static boolean readable(OpenNpcDialogPayload.Row r) {
        // Kinds other than 0, 1 and 2 never open a detail view, and shop rows (kind 2) open one
        // only while enabled.
        return r.kind() == 0 || r.kind() == 1 || (r.kind() == 2 && r.enabled());
    }

    private void onListRow(OpenNpcDialogPayload.Row row) {
        // rebuildWidgets clears the list buttons and calls init, which now takes the initDetail
        // branch.
        if (readable(row)) { detailRow = row; rebuildWidgets(); }
    }

    private void initDetail() {
        int wrapW = Math.min(320, width - 60);
        List<Line> lines = new ArrayList<>();
        for (FormattedCharSequence s : font.split(Component.literal(detailRow.label()), wrapW)) lines.add(new Line(s, 0xFFFFFFFF));
        if (!detailRow.dialog().isEmpty()) {
            lines.add(blank());
            for (FormattedCharSequence s : font.split(Component.literal(detailRow.dialog()), wrapW)) lines.add(new Line(s, 0xFFC8C8C8));
        }
        // Quest-shape detail: objectives + rewards.
        if (!detailRow.objectives().isEmpty()) {
            lines.add(blank());
            lines.add(new Line(Component.literal("Objectives").getVisualOrderText(), 0xFFFFE060));
            for (String o : detailRow.objectives()) {
                for (FormattedCharSequence s : font.split(Component.literal("- " + o), wrapW))
                    lines.add(new Line(s, 0xFFD8D8D8));
            }
        }
        if (!detailRow.rewards().isEmpty()) {
            lines.add(blank());
            lines.add(new Line(Component.literal("Rewards").getVisualOrderText(), 0xFF88FF88));
            for (String r : detailRow.rewards()) {
                for (FormattedCharSequence s : font.split(Component.literal("- " + r), wrapW))
                    lines.add(new Line(s, 0xFF88FF88));
            }
        }
        detailLines = lines;
        // For example, 6 lines give textH 60 and blockH 88; on a 240-tall screen detailTop =
        // max(30, 120 - 44) = 76 and acceptY = 144. The floor of 30 keeps text clear of the Back
        // button, which spans y 8 to 28.
        int textH = lines.size() * LINE_H;
        int blockH = textH + 8 + BTN_H;
        detailTop = Math.max(30, height / 2 - blockH / 2);
        int acceptY = detailTop + textH + 8;

        int cx = width / 2;
        addRenderableWidget(Button.builder(Component.literal("< Back"), btn -> back())
                .bounds(8, 8, 70, BTN_H).build());
        int rowY = acceptY;
        // Shop rows get no primary action button.
        if (detailRow.kind() != 2) {
            // Kind 0 is a quest offer ("Accept Quest"); kind 1 switches its wording depending on
            // whether the turn-in is ready.
            String label = detailRow.kind() == 1 ? (detailRow.turnInReady() ? "Turn In" : "Turn In Items") : "Accept Quest";
            // The action code sent is the row's kind (0 or 1 here), together with the row's
            // questId.
            Button primary = Button.builder(Component.literal(label), btn -> act(detailRow.kind(), detailRow.questId()))
                    .bounds(cx - 100, rowY, 200, BTN_H).build();
            // A turn-in is only active when it is ready or items can be handed in.
            primary.active = detailRow.kind() != 1 || detailRow.turnInReady() || detailRow.canHandIn();
            addRenderableWidget(primary);
            rowY += BTN_STEP;
        }
        addRenderableWidget(Button.builder(Component.literal("Leave"), btn -> onClose())
                .bounds(cx - 100, rowY, 200, BTN_H).build());
        // Resident requests can be rejected outright.
        if (ResidentRequests.isActorId(data.npcId())) {
            // Placed one step below Leave. Action 4 does not close the screen, because act closes
            // only for actions 2 and 3.
            addRenderableWidget(Button.builder(Component.literal("Reject Request"),
                    btn -> act(4, detailRow.questId()))
                    .bounds(cx - 100, rowY + BTN_STEP, 200, BTN_H).build(DangerButton::of));
        }
    }

    private Line blank() { return new Line(FormattedCharSequence.EMPTY, 0); }

    /** Back to the list; a resident request returns to the resident menu instead. */
    private void back() {
        if (ResidentRequests.isActorId(data.npcId())) {
            // The resident screen is requested from the server; this screen stays as it is until a
            // reply arrives.
            ClientPacketDistributor.sendToServer(new OpenResidentMenuPayload(data.entityId()));
            return;
        }
        detailRow = null;
        rebuildWidgets();
    }

    private void act(int action, String questId) {
        // The action packet is sent before any close, so the server sees the choice ahead of a
        // ClosePlotShopPayload.
        ClientPacketDistributor.sendToServer(new NpcDialogActionPayload(data.npcId(), data.entityId(), action, questId));
        if (action == 2 || action == 3) { // these actions close the dialog
            // Action 3 resets handingOff to false, so that close still tells the server.
            handingOff = action == 2;    // only the shop hand-off skips the close notice
            onClose();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The dim backdrop is drawn first, then the text; the super call last draws the widgets on
        // top.
        g.fill(0, 0, width, height, 0xC0101010);
        int cx = width / 2;
        if (detailRow == null) {
            g.centeredText(font, title, cx, titleY, 0xFFFFFFFF);
            int ty = textTop;
            for (FormattedCharSequence line : dialogLines)
            { g.centeredText(font, line, cx, ty, 0xFFC8C8C8); ty += LINE_H; }
            if (!data.rewardNote().isEmpty())
                g.centeredText(font, Component.literal(data.rewardNote()), cx, rewardY, 0xFF88FF88);
        } else {
            int ty = detailTop;
            for (Line line : detailLines) { g.centeredText(font, line.seq(), cx, ty, line.color()); ty += LINE_H; }
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
