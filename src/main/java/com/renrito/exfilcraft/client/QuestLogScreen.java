package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.network.QuestLogPayload;
import com.renrito.exfilcraft.network.RequestQuestLogPayload;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Quest log screen: a scrollable list of quest cards with an optional faction-bounty card,
 * refreshed from the server while open. Layout math is shared by rendering and click handling, so
 * the two must stay in step.
 */
public final class QuestLogScreen extends Screen {
    private static final int REFRESH_INTERVAL = 20;

    private static final int PAD        = 12; // inner padding from the card edge
    private static final int CARD_GAP   = 10; // gap between quest cards
    private static final int TITLE_H    = 13; // card title row height
    private static final int BOTTOM_PAD = 12; // padding under the last progress bar
    private static final int LABEL_H    = 11; // progress label row height
    private static final int BAR_H      = 6;
    private static final int LINE_GAP   = 6;  // gap between progress lines
    private static final int LINE_BLOCK = 25;

    private int ticks;

    /** Scroll offset into the quest list, in pixels — the inset scrolls like a chat box. */
    private double scroll;

    /** Screen to restore when Back is pressed, or null when there is none. */
    private final Screen parent;

    /** Quest armed by a first abandon click; a second click within ARM_TICKS abandons it. */
    private String armedQuestId;
    private int armedAtTick;
    private static final int ARM_TICKS = 100; // 5 s

    public QuestLogScreen() {
        this(null);
    }

    public QuestLogScreen(Screen parent) {
        super(Component.literal("Quest Log"));
        this.parent = parent;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Pre-increment means the first request goes out on the 20th tick after opening, then
        // every 20 ticks after that.
        if (++ticks % REFRESH_INTERVAL == 0) {
            ClientPacketDistributor.sendToServer(new RequestQuestLogPayload());
        }
    }

    private static final int WIN_BODY  = 0xFFC6C6C6; // vanilla panel light grey
    private static final int WIN_HI    = 0xFFFFFFFF; // top/left bevel highlight
    private static final int WIN_SH    = 0xFF555555; // bottom/right bevel shadow
    private static final int OUTLINE   = 0xFF000000;
    private static final int LABEL_DARK = 0xFF3A3A3A;

    /**
     * Capped at 460x340. On smaller screens the window keeps a 20px margin on each side.
     */
    private int winW() { return Math.min(width - 40, 460); }
    private int winH() { return Math.min(height - 40, 340); }
    private int winX() { return (width - winW()) / 2; }
    private int winY() { return (height - winH()) / 2; }

    /** Inset = drawn rect below the window title, like a chat box; the quest list scrolls within it. */
    private int insetX() { return winX() + 10; }
    private int insetY() { return winY() + 30; }
    private int insetW() { return winW() - 20; }
    /**
     * 30px for the window title above. 34px for the Close button below, which is 20px tall and
     * sits 27px up from the bottom edge.
     */
    private int insetH() { return winH() - 30 - 34; } // room for the title above and the Close button below

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(winX() + winW() / 2 - 60, winY() + winH() - 27, 120, 20).build());
        // Back to the parent screen when there is one.
        if (parent != null) {
            addRenderableWidget(Button.builder(Component.literal("< Back"), b -> back())
                    .bounds(winX() + winW() - 66, winY() + 5, 60, 18).build());
        }
    }

    private void back() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The key that opens the log also closes it, and so does the inventory key, as with
        // container screens.
        if (ModKeyMappings.OPEN_QUEST_LOG.matches(event)
                || Minecraft.getInstance().options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Positive scrollY (wheel up) lowers the offset, 18px per notch. The result is clamped to
        // [0, maxScroll()], so the list can't scroll past either end.
        scroll = Math.max(0, Math.min(scroll - scrollY * 18, maxScroll()));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Buttons win
        if (super.mouseClicked(event, doubleClick)) return true;

        // Rows are laid out as in extractRenderState; hit-tests must use the same spacing
        int cardX = insetX() + PAD;
        int cardW = insetW() - PAD * 2;
        // Truncated to int exactly as in extractRenderState; a different rounding would shift hit
        // areas by a pixel.
        int y = insetY() + PAD - (int) scroll; // list top, scrolled

        for (Object row : rows()) {
            int h = rowHeight(row);
            // Must match the eye position in drawCard/drawBountyCard, and the abandon position
            // below must match too.
            int ex = cardX + cardW - PAD - EYE_W; // eye pin button: card's top-right corner
            int ey = y + PAD - 2;
            // Only the vertical extent is checked. A card scrolled partly out of the inset still
            // has its buttons in the rows, but clicks on their clipped parts are ignored.
            boolean inViewport = event.y() >= insetY() && event.y() <= insetY() + insetH();
            boolean onEye = inViewport
                    && event.x() >= ex && event.x() < ex + EYE_W
                    && event.y() >= ey && event.y() < ey + EYE_H;
            int ax = ex - 4 - ABN_W; // abandon: just left of the eye
            boolean onAbandon = inViewport
                    && event.x() >= ax && event.x() < ax + ABN_W
                    && event.y() >= ey && event.y() < ey + ABN_H;

            // Bounty rows have no abandon button; only their eye is live.
            if (row instanceof QuestLogPayload.Entry q) {
                if (onEye) {
                    ClientQuestLogState.togglePin(q.questId());
                    return true;
                }
                if (onAbandon) {
                    // Two-click abandon: the first click arms this quest, replacing any other
                    // armed quest. A second click before arming expires abandons it. An expired
                    // arm counts as a fresh first click.
                    if (isArmed(q.questId())) {
                        ClientQuestLogState.abandon(q.questId());
                        armedQuestId = null;
                    } else {
                        armedQuestId = q.questId();
                        armedAtTick = ticks;
                    }
                    return true;
                }
            } else if (row == BOUNTY_ROW && onEye) {
                ClientBountyState.pinned = !ClientBountyState.pinned;
                return true;
            }
            // Advance exactly as rendering does, including rows that were not hit.
            y += h + CARD_GAP;
        }
        return false;
    }

    /** Card height derives from the line count so adding a progress line can't overflow a fixed card. */
    private int cardHeight(QuestLogPayload.Entry q) {
        int lines = Math.max(1, q.lines().size());
        // Example: one line gives 12+13+4+25+12-6 = 60, two lines give 85. A quest with no lines
        // still gets the one-line height. LINE_GAP is subtracted because the last line has no gap
        // after it.
        return PAD + TITLE_H + 4 + lines * LINE_BLOCK + BOTTOM_PAD - LINE_GAP;
    }

    /**
     * Sentinel row, compared by identity (==) against entries in rows().
     */
    private static final Object BOUNTY_ROW = new Object();

    private static boolean bountyActive() {
        // An empty item id means no bounty is active.
        return !ClientBountyState.bountyItemId.isEmpty();
    }

    /** Fixed tall card: the bounty has no progress lines for cardHeight() to key off. */
    private int bountyCardHeight() {
        // 12+13+4+14+11+12 = 66px.
        return PAD + TITLE_H + 4 + 14 /*item name*/ + LABEL_H /*held count*/ + BOTTOM_PAD;
    }

    private int rowHeight(Object row) {
        // Any row that is not BOUNTY_ROW is cast to Entry; rows() produces only these two kinds.
        return row == BOUNTY_ROW ? bountyCardHeight() : cardHeight((QuestLogPayload.Entry) row);
    }

    /** The rendered card order: pinned quests, then the bounty (if active), then unpinned quests. */
    private List<Object> rows() {
        List<QuestLogPayload.Entry> quests = ClientQuestLogState.questsPinnedFirst();
        // pinnedCount is the insertion index for the bounty, so questsPinnedFirst() must put every
        // pinned quest before every unpinned one.
        int pinnedCount = 0;
        for (QuestLogPayload.Entry q : quests) {
            if (ClientQuestLogState.isPinned(q.questId())) pinnedCount++;
        }
        boolean bounty = bountyActive();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < quests.size(); i++) {
            // Example: 3 quests with 2 pinned gives pinned, pinned, bounty, unpinned.
            if (i == pinnedCount && bounty) rows.add(BOUNTY_ROW);
            rows.add(quests.get(i));
        }
        // The loop never reaches index pinnedCount when every quest is pinned or there are none,
        // so the bounty goes last. With no quests at all it is the only row.
        if (bounty && pinnedCount >= quests.size()) rows.add(BOUNTY_ROW);
        return rows;
    }

    private double maxScroll() {
        int total = 0;
        for (Object row : rows()) total += rowHeight(row) + CARD_GAP;
        // total includes a CARD_GAP after the last card. Example: two 60px cards give 140, and
        // with a 276px inset max(0, 140-276+12) = 0, so there is no scrolling.
        return Math.max(0, total - insetH() + PAD); // +PAD for the top margin
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xB0101010); // dim backdrop: the world stays visible

        int wx = winX(); int wy = winY(); int ww = winW(); int wh = winH();
        window(g, wx, wy, ww, wh);
        g.text(font, title, wx + 12, wy + 11, LABEL_DARK, false);

        int ix = insetX(); int iy = insetY(); int iw = insetW(); int ih = insetH();
        inset(g, ix, iy, iw, ih);

        List<Object> rows = rows();
        // Still calls super so Close and Back are drawn.
        if (rows.isEmpty()) {
            g.centeredText(font, Component.literal("No active quests."),
                    ix + iw / 2, iy + ih / 2 - 4, 0xFFA0A0A0);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
            return; // empty state: no list, so nothing to tooltip
        }

        // Clip card drawing to the inset so a scrolled card can't bleed past it.
        g.enableScissor(ix + 1, iy + 1, ix + iw - 1, iy + ih - 1);

        int cardX = ix + PAD;
        int cardW = iw - PAD * 2;
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        int y = iy + PAD - (int) scroll;

        QuestLogPayload.Entry hoveredTitle = null; // tooltip only when the mouse is over the text
        QuestLogPayload.Entry hoveredAbandon = null;
        boolean hoveredBounty = false;
        for (Object row : rows) {
            int h = rowHeight(row);
            // Cards wholly outside the inset are skipped but still advance y.
            if (y + h >= iy && y <= iy + ih) {
                if (row == BOUNTY_ROW) {
                    drawBountyCard(g, cardX, y, cardW, h, mouseX, mouseY);
                    int tx = cardX + PAD; int ty = y + PAD;
                    int tw = font.width("Faction Bounty");
                    if (mouseX >= tx && mouseX < tx + tw && mouseY >= ty && mouseY < ty + TITLE_H
                            && mouseY >= iy && mouseY <= iy + ih) {
                        hoveredBounty = true;
                    }
                } else {
                    QuestLogPayload.Entry q = (QuestLogPayload.Entry) row;
                    drawCard(g, q, cardX, y, cardW, h, mouseX, mouseY);
                    int tx = cardX + PAD; int ty = y + PAD;
                    int tw = font.width(q.title());
                    if (mouseX >= tx && mouseX < tx + tw && mouseY >= ty && mouseY < ty + TITLE_H
                            && mouseY >= iy && mouseY <= iy + ih) {
                        hoveredTitle = q;
                    }
                    // Must match the abandon bounds in drawCard and mouseClicked.
                    int ax = cardX + cardW - PAD - EYE_W - 4 - ABN_W; // abandon button bounds
                    int ay = y + PAD - 2;
                    if (mouseX >= ax && mouseX < ax + ABN_W && mouseY >= ay && mouseY < ay + ABN_H
                            && mouseY >= iy && mouseY <= iy + ih) {
                        hoveredAbandon = q; // abandon button (hover tooltip)
                    }
                }
            }
            y += h + CARD_GAP;
        }

        g.disableScissor();

        // Thin scrollbar when the list overflows the inset
        double max = maxScroll();
        if (max > 0) {
            int trackX = ix + iw - 5;
            int trackTop = iy + 2;
            int trackH = ih - 4;
            g.fill(trackX, trackTop, trackX + 3, trackTop + trackH, 0x50_FFFFFF);
            // Thumb share is ih/(ih+max), but never under 16px. The long product keeps the
            // multiply from overflowing. Example: trackH 272, ih 276, max 276 gives 136.
            int thumbH = Math.max(16, (int) ((long) trackH * ih / (ih + max)));
            // max > 0 here, so the division is defined; scroll 0 puts the thumb at the top, scroll
            // == max at the bottom.
            int thumbY = trackTop + (int) ((trackH - thumbH) * (scroll / max));
            g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, 0xFFAAAAAA);
        }

        // Render the quest tooltip last so it isn't occluded by other text.
        if (hoveredTitle != null && (!hoveredTitle.description().isEmpty() || !hoveredTitle.turnInName().isEmpty())) {
            int WRAP = 220;
            List<FormattedCharSequence> tip = new ArrayList<>();
            tip.addAll(font.split(Component.literal(hoveredTitle.title()).withStyle(ChatFormatting.GOLD), WRAP));
            if (!hoveredTitle.description().isEmpty()) {
                tip.addAll(font.split(Component.literal(hoveredTitle.description()).withStyle(ChatFormatting.GRAY), WRAP));
            }
            if (!hoveredTitle.turnInName().isEmpty()) {
                tip.addAll(font.split(Component.literal("Turn in to: " + hoveredTitle.turnInName())
                        .withStyle(ChatFormatting.AQUA), WRAP));
            }
            g.setTooltipForNextFrame(font, tip, mouseX, mouseY);
        }
        // Whenever the mouse is over the abandon button, describe what the player loses; armed shows the confirm prompt.
        if (hoveredAbandon != null) {
            int WRAP = 220;
            List<FormattedCharSequence> tip = new ArrayList<>();
            boolean armed = isArmed(hoveredAbandon.questId());
            tip.addAll(font.split(Component.literal(armed ? "Click again to abandon" : "Abandon quest")
                    .withStyle(armed ? ChatFormatting.RED : ChatFormatting.GOLD), WRAP));
            tip.addAll(font.split(Component.literal("All progress on " + hoveredAbandon.title()
                    + " is lost. You can take it on again from whoever offered it, starting over.")
                    .withStyle(ChatFormatting.GRAY), WRAP));
            g.setTooltipForNextFrame(font, tip, mouseX, mouseY);
        }
        if (hoveredBounty) {
            int WRAP = 220;
            List<FormattedCharSequence> tip = new ArrayList<>();
            tip.addAll(font.split(Component.literal("Faction Bounty").withStyle(ChatFormatting.GOLD), WRAP));
            if (!ClientBountyState.bountyDescription.isEmpty()) {
                tip.addAll(font.split(Component.literal(ClientBountyState.bountyDescription)
                        .withStyle(ChatFormatting.GRAY), WRAP));
            }
            tip.addAll(font.split(Component.literal("Turn in to: Faction Officer").withStyle(ChatFormatting.AQUA), WRAP));
            g.setTooltipForNextFrame(font, tip, mouseX, mouseY);
        }
        // Called last so the buttons draw over the cards.
        super.extractRenderState(g, mouseX, mouseY, partialTick); // draws the buttons
    }

    /* ---- window panel drawn from the vanilla anvil GUI texture ---- */

    private static final Identifier PANEL = Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    private static final int PANEL_W = 176;
    private static final int PANEL_H = 166;
    private static final int TEX = 256;
    private static final int C = 4; // border/corner size taken from the texture

    /**
     * The window panel — the anvil texture's corners and border strips stretched
     * around a flat light-grey body.
     */
    private void window(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        RenderPipeline pipe = RenderPipelines.GUI_TEXTURED;
        g.fill(x + C, y + C, x + w - C, y + h - C, WIN_BODY);
        // corners
        g.blit(pipe, PANEL, x, y, 0f, 0f, C, C, TEX, TEX);
        // PANEL_W - C and PANEL_H - C address the texture's far corners, since the 176x166 panel
        // sits inside a 256x256 sheet.
        g.blit(pipe, PANEL, x + w - C, y, PANEL_W - C, 0f, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x, y + h - C, 0f, PANEL_H - C, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + h - C, PANEL_W - C, PANEL_H - C, C, C, TEX, TEX);
        // edges: a 1px slice from the middle of each texture edge, stretched
        g.blit(pipe, PANEL, x + C, y, PANEL_W / 2, 0f, w - 2 * C, C, 1, C, TEX, TEX);
        g.blit(pipe, PANEL, x + C, y + h - C, PANEL_W / 2, PANEL_H - C, w - 2 * C, C, 1, C, TEX, TEX);
        g.blit(pipe, PANEL, x, y + C, 0f, PANEL_H / 2, C, h - 2 * C, C, 1, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + C, PANEL_W - C, PANEL_H / 2, C, h - 2 * C, C, 1, TEX, TEX);
    }

    /**
     * The inset — quest-log recess: dark grey body, black shadow top/left,
     * light grey bottom/right edge.
     */
    private void inset(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        int x2 = x + w;
        int y2 = y + h;
        g.fill(x, y, x2, y2, 0xFF1C1C1C);       // dark body
        g.fill(x, y, x2, y + 1, OUTLINE);       // top
        g.fill(x, y, x + 1, y2, OUTLINE);       // left
        g.fill(x, y2 - 1, x2, y2, 0xFF6E6E6E);  // light edge — bottom
        g.fill(x2 - 1, y, x2, y2, 0xFF6E6E6E);  // light edge — right
    }

    /** One quest card — a bordered recess; abandon and pin eye top-right, progress bars below. */
    private void drawCard(GuiGraphicsExtractor g, QuestLogPayload.Entry q, int x, int y, int w, int h, int mouseX, int mouseY) {
        boolean pinned = ClientQuestLogState.isPinned(q.questId());
        int border = pinned ? 0xFF6AC46A : 0xFF565656; // green when pinned, grey otherwise
        g.fill(x, y, x + w, y + h, 0xFF2E2E2E);                       // card body
        g.fill(x, y, x + w, y + 1, border);                       // border frame
        g.fill(x, y + h - 1, x + w, y + h, border);
        g.fill(x, y, x + 1, y + h, border);
        g.fill(x + w - 1, y, x + w, y + h, border);

        int left = x + PAD;
        // Quest title — top-left, gold
        g.text(font, q.title(), left, y + PAD, 0xFFFFE060);

        // Top-right: abandon + pin-eye. Abandon sits just to the LEFT of the eye.
        int ex = x + w - PAD - EYE_W;
        int ey = y + PAD - 2;
        drawEye(g, ex, ey, pinned, mouseX, mouseY);
        int ax = ex - 4 - ABN_W;
        drawAbandon(g, ax, ey, isArmed(q.questId()), mouseX, mouseY);

        // Timed quests: countdown just left of the abandon button; a negative value shows nothing.
        if (q.secondsRemaining() >= 0) {
            String resets = (q.expiring() ? "Expires in " : "Resets in ")
                    + formatCountdown(q.secondsRemaining());
            // Right-aligned so the text ends 4px left of the abandon button, whatever its width.
            int rx = ax - 4 - font.width(resets);
            g.text(font, resets, rx, y + PAD, q.expiring() ? 0xFFFFB060 : 0xFF9AC7FF);
        }

        // Progress lines — each a label, count, and progress bar
        int ly = y + PAD + TITLE_H + 4;
        int barW = (w - PAD * 2) / 2; // bars span half the card's inner width
        for (QuestLogPayload.Line line : q.lines()) {
            // A target of 0 or less never counts as done, yet shows a full bar (frac 1) and a
            // count of "/1".
            boolean done = line.target() > 0 && line.current() >= line.target();
            int labelColor = done ? 0xFF8AE18A : 0xFFD0D0D0; // done = green, undone = light grey
            String count = line.current() + "/" + Math.max(1, line.target());
            g.text(font, line.label(), left, ly, labelColor);
            g.text(font, count, left + font.width(line.label()) + 4, ly,
                    done ? 0xFF8AE18A : 0xFF9A9A9A);

            int by = ly + LABEL_H;
            int bx2 = left + barW;
            int by2 = by + BAR_H;
            // Clamped to 1 so progress over the target can't draw past the track.
            float frac = line.target() <= 0 ? 1f : Math.min(1f, (float) line.current() / line.target());
            g.fill(left, by, bx2, by2, 0xFF151515);                                   // track
            g.fill(left, by, left + (int) (barW * frac), by2, 0xFF57C24A);          // green fill
            g.fill(left, by, bx2, by + 1, border);                                    // border frame
            g.fill(left, by2 - 1, bx2, by2, border);
            g.fill(left, by, left + 1, by2, border);
            g.fill(bx2 - 1, by, bx2, by2, border);

            ly += LINE_BLOCK;
        }
    }

    /** Human countdown for a reset timer: hours (with minutes when not whole), minutes under an hour,
     *  or "<1m" under a minute — enough resolution without showing seconds that tick away. */
    private static String formatCountdown(int seconds) {
        // Negative seconds clamp to 0. Examples: 3720 gives "1h 2m", 3600 gives "1h", 90 gives
        // "1m", 59 gives "<1m".
        int mins = Math.max(0, seconds) / 60;
        if (mins >= 60) {
            int h = mins / 60;
            int m = mins % 60;
            return m == 0 ? h + "h" : h + "h " + m + "m";
        }
        if (mins == 0) return "<1m";
        return mins + "m";
    }

    /** The faction-bounty card — wanted item + how many the player carries, pinnable. */
    private void drawBountyCard(GuiGraphicsExtractor g, int x, int y, int w, int h, int mouseX, int mouseY) {
        int border = 0xFFE0A030; // amber faction-bounty accent
        g.fill(x, y, x + w, y + h, 0xFF2E2A1E);
        g.fill(x, y, x + w, y + 1, border);
        g.fill(x, y + h - 1, x + w, y + h, border);
        g.fill(x, y, x + 1, y + h, border);
        g.fill(x + w - 1, y, x + w, y + h, border);

        int left = x + PAD;
        g.text(font, "Faction Bounty", left, y + PAD, 0xFFFFC24A);
        drawEye(g, x + w - PAD - EYE_W, y + PAD - 2, ClientBountyState.pinned, mouseX, mouseY);

        int ly = y + PAD + TITLE_H + 4;
        FactionCollectible col = FactionCollectible.byId(ClientBountyState.bountyItemId);
        // An id that FactionCollectible doesn't know is shown raw.
        String itemName = col != null ? col.displayName() : ClientBountyState.bountyItemId;
        g.text(font, itemName, left, ly, 0xFFFFFFFF);
        ly += 14;
        int held = ClientBountyState.bountyHeldCount;
        g.text(font, "x" + held + " held", left, ly, held > 0 ? 0xFF8AE18A : 0xFF9A9A9A);
    }

    private boolean isArmed(String questId) {
        if (armedQuestId == null || !armedQuestId.equals(questId)) return false;
        // Expiry is checked lazily, so calls from rendering can also clear armedQuestId. Arming
        // lasts while at most 100 ticks have passed.
        if (ticks - armedAtTick > ARM_TICKS) { armedQuestId = null; return false; }
        return true;
    }

    /** Small abandon button. Idle = grey with a pale "x"; hover = lighter with a red "x"; armed (1st click) = red. */
    private void drawAbandon(GuiGraphicsExtractor g, int x, int y, boolean armed, int mouseX, int mouseY) {
        // 18 here matches ABN_W/ABN_H.
        boolean hover = mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18;
        int bg = armed ? 0xFF8E3030 : (hover ? 0xFF6E6E6E : 0xFF585858);
        g.fill(x, y, x + 18, y + 18, bg);
        g.fill(x, y, x + 18, y + 1, 0xFF9A9A9A);
        g.fill(x, y, x + 1, y + 18, 0xFF9A9A9A);
        g.fill(x, y + 18 - 1, x + 18, y + 18, 0xFF303030);
        g.fill(x + 18 - 1, y, x + 18, y + 18, 0xFF303030);
        // "x" mark: thick 2px X, coloured by state.
        int cx = x + 8; int cy = y + 8;
        int arm = 4;
        int glyph = armed ? 0xFFFFD0D0 : (hover ? 0xFFFF8A8A : 0xFFE0E0E0);
        for (int i = -arm; i <= arm; i++) {
            g.fill(cx + i, cy + i, cx + i + 2, cy + i + 2, glyph); // "\" 2px-thick stroke
            g.fill(cx + i, cy - i, cx + i + 2, cy - i + 2, glyph); // "/" 2px-thick stroke
        }
    }

    // Eye and abandon button sizes
    private static final int EYE_W = 22; private static final int EYE_H = 18;
    private static final int ABN_W = 18; private static final int ABN_H = 18;

    /** Small eye-toggle button — pinned fills green, idle is a grey button, hover brightens. */
    private void drawEye(GuiGraphicsExtractor g, int x, int y, boolean pinned, int mouseX, int mouseY) {
        boolean hover = mouseX >= x && mouseX < x + EYE_W && mouseY >= y && mouseY < y + EYE_H;
        int bg = pinned ? 0xFF3C5A3C : (hover ? 0xFF6E6E6E : 0xFF585858);
        g.fill(x, y, x + EYE_W, y + EYE_H, bg);
        g.fill(x, y, x + EYE_W, y + 1, 0xFF9A9A9A);    // border
        g.fill(x, y, x + 1, y + EYE_H, 0xFF9A9A9A);
        g.fill(x, y + EYE_H - 1, x + EYE_W, y + EYE_H, 0xFF303030);
        g.fill(x + EYE_W - 1, y, x + EYE_W, y + EYE_H, 0xFF303030);
        // Eye glyph: an almond shape with a pupil (green when pinned, dark when off).
        int ecx = x + EYE_W / 2; int ecy = y + EYE_H / 2;
        g.fill(ecx - 6, ecy - 1, ecx + 6, ecy + 2, 0xFFE8E8E8);      // wide middle
        g.fill(ecx - 4, ecy - 2, ecx + 4, ecy + 3, 0xFFE8E8E8);      // taller centre
        int pupil = pinned ? 0xFF57C24A : LABEL_DARK;
        g.fill(ecx - 2, ecy - 2, ecx + 2, ecy + 2, pupil);
    }
}
