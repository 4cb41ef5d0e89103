package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.auction.MarketCategory;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.network.AuctionDataPayload;
import com.renrito.exfilcraft.network.ClosePlotShopPayload;
import com.renrito.exfilcraft.network.RequestAuctionDataPayload;
import com.renrito.exfilcraft.util.Emeralds;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The auction house screen. The server holds the state; this draws the snapshot kept in
 * {@link ClientAuctionState}. Browse holds what is up for sale; My Listings holds your own; Offers holds the
 * exchanges you are in the middle of; Claims holds what is owed to you.
 */
public final class AuctionScreen extends Screen {
    private static final Identifier PANEL = Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    private static final int PANEL_W = 176;
    private static final int PANEL_H = 166;
    private static final int TEX = 256;
    private static final int C = 4;

    private static final int ROW_H = 26;

    private static final String[] TAB_LABELS = {"Browse", "My Listings", "Offers", "Claims"};
    private static final String BACK_LABEL = "\u2039 Categories";

    private int tab = 0;
    private int page = 0;
    private String search = "";
    /** The open shelf. ALL is the whole market; a category narrows what the server sends down. */
    private MarketCategory shelf = MarketCategory.ALL;
    private List<MarketCategory> shelves = List.of(MarketCategory.ALL);
    /** The selected row by list index. */
    private int selected = -1;
    private int scroll = 0;
    /** Destructive and irreversible actions ask twice; this arms the second press. */
    private boolean confirmArmed = false;
    private EditBox searchField;

    /** Passed back to the plot shop when returning to it. */
    private final boolean fromFactionOfficer;

    // Shelf strip cell size.
    private static final int SHELF = 20;
    private static final int GAP = 4;

    public AuctionScreen() {
        this(false);
    }

    public AuctionScreen(boolean fromFactionOfficer) {
        super(Component.literal("Auction House"));
        this.fromFactionOfficer = fromFactionOfficer;
        // Kept in shared client state as well as on this screen.
        ClientAuctionState.fromFactionOfficer = fromFactionOfficer;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Tell the server the shop window is gone.
        ClientPacketDistributor.sendToServer(new ClosePlotShopPayload());
        super.onClose();
    }

    /** Back returns to the plot shop. */
    private void backToShop() {
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                SoundEvents.UI_BUTTON_CLICK, 1.0F));
        minecraft.gui.setScreen(new PlotShopScreen(fromFactionOfficer));
    }

    private boolean overBack(double mx, double my) {
        int x = contentLeft();
        int y = backY();
        Font f = font;
        // The hit box is the label's width plus 4, from 2 above the text to 10 below its top.
        return mx >= x && mx < x + f.width(BACK_LABEL) + 4 && my >= y - 2 && my < y + 10;
    }

    // ---- layout ----
    //
    // Every panel is positioned from these.

    private int winW() {
        // Keeps at least a 20-pixel margin on each side and caps the window at 560 by 364.
        return Math.min(width - 40, 560);
    }

    private int winH() {
        return Math.min(height - 40, 364);
    }

    private int winX() {
        return (width - winW()) / 2;
    }

    private int winY() {
        return (height - winH()) / 2;
    }

    /** The window is the only background, so content runs nearly edge to edge. */
    private int contentLeft() {
        return winX() + 16;
    }

    private int contentRight() {
        return winX() + winW() - 16;
    }

    private int contentW() {
        return contentRight() - contentLeft();
    }

    /** The listing column. Three fifths, and the detail panel gets the rest. */
    private int listLeft() {
        return contentLeft();
    }

    private int listW() {
        // For example, a 528-pixel content width gives 316, never less than 160.
        return Math.max(160, contentW() * 3 / 5);
    }

    private int detailLeft() {
        return listLeft() + listW() + 12;
    }

    private int detailW() {
        return contentRight() - detailLeft();
    }

    /** The back row sits just under the title, above the tabs. */
    private int backY() {
        return winY() + 27;
    }

    private int tabY() {
        return winY() + 44;
    }

    private int searchY() {
        return winY() + 68;
    }

    /** Only Browse can be narrowed by shelf, so only Browse shows the strip. */
    private boolean hasShelves() {
        return tab == 0;
    }

    private int shelfY() {
        // 18 is the search field's height, plus a 4-pixel gap.
        return searchY() + 18 + 4;
    }

    private int shelfX(int i) {
        // Cells abut, each SHELF pixels wide, starting at the panel's outer left.
        return panelLeft() + i * SHELF;
    }

    /** Only Browse takes a search term. */
    private boolean hasSearch() {
        return tab == 0;
    }

    private int listTop() {
        // The list starts under the last control shown: the shelf strip on Browse, otherwise the
        // search field, otherwise the tabs.
        int above = hasShelves() ? shelfY() + SHELF
                : hasSearch() ? searchY() + 18
                        : tabY() + 20;
        // A comfortable gap below whichever is last, so the panel is not shoved up against the controls.
        return above + 4 + 3;
    }

    private int listBottom() {
        // Leave room for the page/collect row above the fee note.
        return buttonY() - 4 - 3;
    }

    /** The listings panel: the shared outer, so its right edge is one everything else's is measured from. */
    private int panelLeft() {
        return Panels.outerX(listLeft());
    }

    private int panelRight() {
        return Panels.outerX(listLeft()) + Panels.outerW(listW());
    }

    /** The detail panel, the same outer as the others. */
    private int detailPanelLeft() {
        return Panels.outerX(detailLeft());
    }

    private int detailPanelW() {
        return Panels.outerW(detailW());
    }

    /** One row above the fee note, so the paging buttons get a row to themselves. */
    private int buttonY() {
        // A 20-pixel button plus a 6-pixel gap above the fee note.
        return feeNoteY() - 26;
    }

    /** The fee note sits along the bottom of the window itself. */
    private int feeNoteY() {
        return winY() + winH() - 16;
    }

    private int visibleRows() {
        // Always at least one row, even in a very short window.
        return Math.max(1, (listBottom() - listTop()) / ROW_H);
    }

    private int barX() {
        return listLeft() + listW() - 16;
    }

    private int barTop() {
        // The track runs between the 16-pixel arrow buttons placed at the list's top and bottom.
        return listTop() + 16;
    }

    private int barBottom() {
        return listBottom() - 16;
    }

    // The rows scroll with the wheel or the bar. A drag picks the scroll directly, so you can grab the lower end
    // and be most of the way down.
    private boolean draggingBar = false;

    // The detail panel scrolls on its own, so every line an item carries can be reached.
    private int detailScroll = 0;
    private boolean draggingDetail = false;

    private int detailBarX() {
        return contentRight() - 16;
    }

    private boolean overDetail(double mx, double my) {
        return mx >= detailLeft() && mx < contentRight() && my >= listTop() && my < listBottom();
    }

    // ---- data ----

    private AuctionDataPayload data() {
        return ClientAuctionState.data;
    }

    private List<AuctionDataPayload.Row> rows() {
        AuctionDataPayload d = data();
        return d == null ? List.of() : d.rows();
    }

    private AuctionDataPayload.Row selectedRow() {
        List<AuctionDataPayload.Row> r = rows();
        // Gives null when nothing is selected or the index is past the current rows.
        return (selected >= 0 && selected < r.size()) ? r.get(selected) : null;
    }

    // ---- lifecycle ----

    @Override
    protected void init() {
        shelves = MarketCategory.sellableShelves();
        request();
        rebuild();
    }

    public void refresh() {
        // Adopt the tab and page the server answered for.
        AuctionDataPayload d = data();
        if (d != null) {
            // The server's answer wins over the local tab and page, so a page the server clamped
            // is adopted here.
            tab = d.tab();
            page = d.page();
        }
        // A confirmation armed against old data never carries over to a new snapshot.
        confirmArmed = false;
        // A selection past the end of the new rows is dropped, so selectedRow never indexes out of
        // range.
        if (selected >= rows().size()) {
            selected = -1;
            detailScroll = 0;
        }
        // A shorter answer pulls the scroll back within its rows, as the wheel holds it.
        scroll = Math.max(0, Math.min(scroll, rows().size() - visibleRows()));
        rebuild();
    }

    private void request() {
        // The shelf goes up as its ordinal, so reordering MarketCategory changes which shelf a
        // given number means.
        ClientPacketDistributor.sendToServer(
                new RequestAuctionDataPayload(tab, search, page, shelf.ordinal()));
    }

    private void switchTab(int next) {
        tab = next;
        page = 0;
        selected = -1;
        detailScroll = 0;
        scroll = 0;
        confirmArmed = false;
        ClientAuctionState.clearNotice();
        request();
        rebuild();
    }

    private void rebuild() {
        clearWidgets();
        AuctionDataPayload d = data();

        // Tabs across the top.
        int rowLeft = panelLeft();
        int rowRight = detailPanelLeft() + detailPanelW();
        // Four tabs share the span with three 4-pixel gaps. The last tab takes whatever integer
        // division left over. For example, a 530-pixel span gives 129 each and 131 for the last.
        int tw = (rowRight - rowLeft - 3 * 4) / 4;
        for (int i = 0; i < TAB_LABELS.length; i++) {
            int idx = i;
            int x = rowLeft + i * (tw + 4);
            Button b = Button.builder(Component.literal(TAB_LABELS[i]), btn -> switchTab(idx))
                    .bounds(x, tabY(), i == TAB_LABELS.length - 1 ? rowRight - x : tw, 20).build();
            // The current tab is disabled, which is how it shows as chosen.
            b.active = tab != i;
            addRenderableWidget(b);
        }

        // Search. Only the browse tab has one.
        if (hasSearch()) {
            // rebuild makes a fresh field each time. Copying the old value and focus keeps typed text,
            // and the keys going to it, across rebuilds; the first build falls back to search.
            EditBox old = searchField;
            searchField = Panels.field(font, Panels.outerX(listLeft()), searchY(), Panels.outerW(listW()),
                    Component.literal("Search"));
            searchField.setMaxLength(48);
            searchField.setHint(Component.literal("Search the market"));
            searchField.setValue(old != null ? old.getValue() : search);
            // Every keystroke resets paging and selection and asks the server again.
            searchField.setResponder(s -> {
                search = s;
                page = 0;
                selected = -1;
                detailScroll = 0;
                scroll = 0;
                request();
            });
            addRenderableWidget(searchField);
            if (old != null && old.isFocused()) setFocused(searchField);
        } else {
            searchField = null;
        }

        // The scroll arrows sit in the bar the wheel and the drag work against, so the three always agree.
        int n = rows().size();
        if (n > visibleRows()) {
            int ax = listLeft() + listW() - 16;
            Button up = Button.builder(Component.literal("\u25b2"), b -> {
                scroll = Math.max(0, scroll - 1);
                rebuild();
            }).bounds(ax, listTop(), 16, 16).build();
            up.active = scroll > 0;
            addRenderableWidget(up);
            Button dn = Button.builder(Component.literal("\u25bc"), b -> {
                // n - visibleRows() can be negative, hence the max with 0.
                scroll = Math.min(Math.max(0, n - visibleRows()), scroll + 1);
                rebuild();
            }).bounds(ax, listBottom() - 16, 16, 16).build();
            dn.active = scroll < n - visibleRows();
            addRenderableWidget(dn);
        }

        int by = buttonY();

        // Listing actions, per tab.
        if (tab == 0 || tab == 1) {
            Button sell = Button.builder(Component.literal("Sell an Item"),
                            b -> minecraft.gui.setScreen(new CreateListingScreen(this)))
                    .bounds(panelLeft(), by, 100, 20).build();
            // With no snapshot, room counts as true, but the d != null check below still keeps the
            // button off.
            boolean room = d == null || d.activeListings() < d.maxListings();
            sell.active = d != null && d.member() && room;
            // Not being a member is reported ahead of being at the listing limit.
            String why = d != null && !d.member() ? "Join a faction to trade here."
                    : !room ? "You already have as many listings up as you are allowed." : "";
            if (!why.isEmpty()) sell.setTooltip(Tooltip
                    .create(Component.literal(why)));
            addRenderableWidget(sell);
        } else if (tab == 3) {
            Button collect = Button.builder(Component.literal("Collect All"),
                            b -> send(AuctionActionPayload.of(8)))
                    .bounds(panelLeft(), by, 100, 20).build();
            collect.active = !rows().isEmpty();
            addRenderableWidget(collect);
        }

        // Page arrows when the result set runs over one page.
        if (d != null && d.pageCount() > 1) {
            addRenderableWidget(Button.builder(Component.literal("\u2039"), b -> {
                // No rebuild here. These buttons stay as they are until refresh() takes in the
                // server's answer.
                page = Math.max(0, page - 1);
                selected = -1;
                detailScroll = 0;
                scroll = 0;
                request();
            }).bounds(panelRight() - 44, by, 20, 20).build());
            addRenderableWidget(Button.builder(Component.literal("\u203a"), b -> {
                // d is the snapshot from this rebuild, so the upper bound is that snapshot's page
                // count.
                page = Math.min(d.pageCount() - 1, page + 1);
                selected = -1;
                detailScroll = 0;
                scroll = 0;
                request();
            }).bounds(panelRight() - 20, by, 20, 20).build());
        }

        buildDetailButtons();
    }

    /** Actions for the selected row. Whether one is enabled is the server's call, carried on the row. */
    private void buildDetailButtons() {
        AuctionDataPayload.Row row = selectedRow();
        int by = buttonY();
        if (row == null) {
            addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                    .bounds(detailPanelLeft(), by, detailPanelW(), 20).build());
            return;
        }
        // Two buttons with a 6-pixel gap; the right one takes the odd pixel. A width of 201 gives
        // 97 and 98.
        int half = (detailPanelW() - 6) / 2;
        switch (row.kind()) {
            case 0 -> { // browse
                Button buy = Button.builder(Component.literal(
                                row.price().isEmpty() ? "No Set Price" : "Buy"),
                        b -> send(AuctionActionPayload.target(2, row.id()))).bounds(
                        detailPanelLeft(), by, row.offersEnabled() ? half : detailPanelW(), 20).build();
                // Buy stays off when there is no price, whatever canAct says.
                buy.active = row.canAct() && !row.price().isEmpty();
                if (!row.reason().isEmpty()) buy.setTooltip(Tooltip
                        .create(Component.literal(row.reason())));
                addRenderableWidget(buy);
                if (row.offersEnabled()) {
                    Button offer = Button.builder(Component.literal("Make Offer"), b -> openOfferPicker(row)).bounds(
                            detailPanelLeft() + half + 6, by, detailPanelW() - half - 6, 20).build();
                    offer.active = row.canOffer();
                    if (!row.offerReason().isEmpty()) offer.setTooltip(
                            Tooltip.create(Component.literal(row.offerReason())));
                    addRenderableWidget(offer);
                }
            }
            case 1 -> {
                // The first press only arms the button and rebuilds it to read "Confirm?". The
                // second press sends. Any send, row pick, tab switch or refresh disarms it.
                Button down = Button.builder(Component.literal(confirmArmed ? "Confirm?" : "Take It Down"), b -> {
                    if (!confirmArmed) {
                        confirmArmed = true;
                        rebuild();
                        return;
                    }
                    send(AuctionActionPayload.target(7, row.id()));
                }).bounds(detailPanelLeft(), by, detailPanelW(), 20).build();
                down.active = row.canAct();
                if (!row.reason().isEmpty()) down.setTooltip(Tooltip
                        .create(Component.literal(row.reason())));
                addRenderableWidget(down);
            }
            case 2 -> {
                addRenderableWidget(Button.builder(Component.literal(confirmArmed ? "Confirm?" : "Accept"), b -> {
                    if (!confirmArmed) {
                        confirmArmed = true;
                        rebuild();
                        return;
                    }
                    send(AuctionActionPayload.target(5, row.id()));
                }).bounds(detailPanelLeft(), by, half, 20).build());
                addRenderableWidget(Button.builder(Component.literal("Decline"),
                                b -> send(AuctionActionPayload.target(6, row.id())))
                        .bounds(detailPanelLeft() + half + 6, by, detailPanelW() - half - 6, 20).build());
            }
            case 3 -> {
                addRenderableWidget(Button
                        .builder(Component.literal(confirmArmed ? "Confirm?" : "Take Offer Back"), b -> {
                            if (!confirmArmed) {
                                confirmArmed = true;
                                rebuild();
                                return;
                            }
                            send(AuctionActionPayload.target(4, row.id()));
                        }).bounds(detailPanelLeft(), by, detailPanelW(), 20).build());
            }
            case 4 -> {
                Button got = Button.builder(Component.literal("Collect"),
                                b -> send(AuctionActionPayload.target(8, row.id())))
                        .bounds(detailPanelLeft(), by, detailPanelW(), 20).build();
                addRenderableWidget(got);
            }
            case 5 -> {
                addRenderableWidget(Button
                        .builder(Component.literal(confirmArmed ? "Confirm?" : "Accept"), b -> {
                            if (!confirmArmed) {
                                confirmArmed = true;
                                rebuild();
                                return;
                            }
                            send(AuctionActionPayload.target(10, row.id()));
                        }).bounds(detailPanelLeft(), by, half, 20).build());
                addRenderableWidget(Button.builder(Component.literal("Decline"),
                                b -> send(AuctionActionPayload.target(11, row.id())))
                        .bounds(detailPanelLeft() + half + 6, by, detailPanelW() - half - 6, 20).build());
            }
            case 6 -> {
                // There is nothing for you to press; the button only explains the wait.
                Button wait = Button.builder(Component.literal("Waiting on the Seller"), b -> {}).bounds(
                        detailPanelLeft(), by, detailPanelW(), 20).build();
                wait.active = false;
                wait.setTooltip(Tooltip.create(Component.literal(
                        "If the listing runs out before they answer, the sale goes through and the goods are yours.")));
                addRenderableWidget(wait);
            }
            default -> {
            }
        }
    }

    /** Escrow needs a stack, and a stack is chosen in an inventory, so that is where Make Offer goes. */
    private void openOfferPicker(AuctionDataPayload.Row row) {
        minecraft.gui.setScreen(new InventoryPickScreen(this, "Make an Offer",
                "Pick what you are offering for " + row.title() + ".", true, false, true,
                (slot, count) -> {
                    minecraft.gui.setScreen(this);
                    send(AuctionActionPayload.escrow(3, row.id(), slot, count));
                }));
    }

    private void send(AuctionActionPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
        // The acted-on row may no longer exist, so the selection is cleared and fresh data
        // requested.
        confirmArmed = false;
        selected = -1;
        detailScroll = 0;
        request();
        rebuild();
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();

        // The back link is tested first, ahead of every other hit area.
        if (overBack(mx, my)) {
            backToShop();
            return true;
        }

        // The shelf strip, before the row list, so its clicks are never read as anything else.
        if (hasShelves() && my >= shelfY() && my < shelfY() + SHELF) {
            for (int i = 0; i < shelves.size(); i++) {
                if (mx < shelfX(i) || mx >= shelfX(i) + SHELF) continue;
                // Clicking the open shelf fetches nothing, but still clicks and consumes the
                // press.
                if (shelves.get(i) != shelf) {
                    shelf = shelves.get(i);
                    page = 0;
                    selected = -1;
                    detailScroll = 0;
                    scroll = 0;
                    request();
                    rebuild();
                }
                minecraft.getSoundManager().play(SimpleSoundInstance
                        .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                return true;
            }
        }

        // The detail scrollbar is tested before the rows.
        if (detailTotal() > detailRows()
                && Panels.overScrollbar(mx, my, detailBarX(), detailTrackTop(), detailTrackBottom())) {
            draggingDetail = true;
            // No rebuild: no widget depends on the detail scroll.
            detailScroll = Panels.scrollAt(my, detailTrackTop(), detailTrackBottom(), detailRows(), detailTotal());
            return true;
        }

        // The bar is tested before the rows, because it sits inside the list's horizontal span.
        int n = rows().size();
        boolean overflow = n > visibleRows();
        if (overflow && Panels.overScrollbar(mx, my, barX(), barTop(), barBottom())) {
            draggingBar = true;
            scroll = Panels.scrollAt(my, barTop(), barBottom(), visibleRows(), n);
            // Rebuild because the arrow buttons' enabled states depend on scroll.
            rebuild();
            return true;
        }

        // Rows.
        int rowRight = listLeft() + listW() - (overflow ? 16 : 0);
        if (mx >= listLeft() && mx < rowRight && my >= listTop() && my < listBottom()) {
            // For example, a click 60 pixels below listTop is row 60 / 26 = 2, plus scroll.
            int row = (int) ((my - listTop()) / ROW_H) + scroll;
            if (row >= 0 && row < n) {
                selected = row;
                detailScroll = 0;
                confirmArmed = false;
                minecraft.getSoundManager().play(SimpleSoundInstance
                        .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                rebuild();
            }
            // Clicks on the empty part of the list are still consumed.
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingDetail) {
            detailScroll = Panels.scrollAt(event.y(), detailTrackTop(), detailTrackBottom(), detailRows(),
                    detailTotal());
            return true;
        }
        if (draggingBar) {
            scroll = Panels.scrollAt(event.y(), barTop(), barBottom(), visibleRows(), rows().size());
            rebuild();
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        draggingBar = false;
        draggingDetail = false;
        return super.mouseReleased(event);
    }

    // ---- the detail scroller's measurements ----
    //
    // The track has to be measured from the same place it is drawn, or the scroll lands somewhere other than
    // the thumb it follows.

    private int detailTrackTop() {
        AuctionDataPayload.Row sel = selectedRow();
        return sel == null ? listTop() : detailBodyTop(sel);
    }

    private int detailTrackBottom() {
        AuctionDataPayload.Row sel = selectedRow();
        return sel == null ? listBottom() : priceBlockTop(sel) - 2;
    }

    private int detailRows() {
        AuctionDataPayload.Row sel = selectedRow();
        if (sel == null) return 1;
        // This equals bodyRows in extractRenderState, since detailTrackBottom is priceBlockTop -
        // 2, the same bodyBottom the renderer uses.
        return Math.max(1, (detailTrackBottom() - detailBodyTop(sel)) / 10);
    }

    private int detailTotal() {
        AuctionDataPayload.Row sel = selectedRow();
        // The wrap width here is already narrowed by the 16-pixel bar, as in the overflowing
        // render path. Rows are only ever counted while the bar is showing, so the two agree.
        return sel == null ? 0 : detailBody(sel, detailW() - 12 - 16).size();
    }

    /** Where the scrolling body begins, under the title rows. Shared by drawing, scrolling, and the track, so the
     *  three can never disagree about where the text starts. */
    private int detailBodyTop(AuctionDataPayload.Row sel) {
        int tw = detailW() - 12;
        int ty = listTop() + 6;
        // This must stay in step with the title and subtitle drawing in extractRenderState: title
        // lines at 10 each, 2, subtitle lines at 10 each, then 4. If one changes without the
        // other, the scroll track and the drawn text part ways.
        ty += 10 * font.split(sel.stack().isEmpty() ? Component.literal(sel.title())
                : Component.literal(sel.title()).withStyle(
                        MarketTooltip.nameStyle(sel.stack())), tw).size();
        ty += 2;
        ty += 10 * font.split(Component.literal(sel.subtitle()), tw).size();
        return ty + 4;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // A purely horizontal scroll goes to the default handling.
        if (sy == 0) return super.mouseScrolled(mx, my, sx, sy);
        if (overDetail(mx, my)) {
            // Only the lower bound is clamped here. The upper bound is clamped on the next frame,
            // once the body's length is known.
            detailScroll = Math.max(0, detailScroll - (int) Math.signum(sy));
            return true;
        }
        int n = rows().size();
        int rows = visibleRows();
        if (n > rows) {
            // Keeps scroll within 0 to n - rows.
            scroll = Math.max(0, Math.min(scroll - (int) Math.signum(sy), n - rows));
            rebuild();
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        boolean typing = searchField != null && searchField.isFocused();
        // The inventory key closes the screen only while the search box is not focused, so typing
        // that letter into it does not close the screen.
        if (!typing && minecraft.options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    // ---- rendering ----

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        g.fill(0, 0, width, height, 0xB0101010);
        window(g, winX(), winY(), winW(), winH());

        g.text(font, title.getString(), contentLeft(), winY() + 10, 0xFF3A3A3A, false);

        if (searchField != null) {
            Panels.fieldBorder(g, Panels
                    .outerX(listLeft()), searchY(), Panels.outerW(listW()));
        }

        AuctionDataPayload d = data();
        if (d == null) {
            // The widgets are still drawn while loading, so Close and the tabs work before data
            // arrives.
            g.centeredText(font, "Loading\u2026", winX() + winW() / 2, listTop() + 20, 0xFF505050);
            super.extractRenderState(g, mouseX, mouseY, partial);
            return;
        }

        // The wallet, so a screen that spends things shows what you have.
        String wallet = "Emeralds: " + d.emeralds();
        g.text(font, wallet, contentRight() - font.width(wallet), winY() + 10, 0xFF1F7A1F, false);

        // Back, over to the left.
        g.text(font, BACK_LABEL, contentLeft(), backY(),
                overBack(mouseX, mouseY) ? 0xFF3060B0 : 0xFF3A3A3A, false);

        // The shelf strip. Each cell is drawn as its category's icon, and a tooltip says what it is. The open
        // shelf is drawn as selected.
        String shelfName = null;
        if (hasShelves()) {
            for (int i = 0; i < shelves.size(); i++) {
                int x = shelfX(i);
                int y = shelfY();
                boolean over = mouseX >= x && mouseX < x + SHELF && mouseY >= y && mouseY < y + SHELF;
                MarketCategory cell = shelves.get(i);
                int[] floor = Panels.iconSlot(g, x, y, SHELF, cell == shelf, over);
                g.fakeItem(cell.icon(), floor[0], floor[1]);
                if (over) shelfName = cell.label();
            }
        }

        Panels.around(g, listLeft(), listTop(), listLeft() + listW(), listBottom());

        List<AuctionDataPayload.Row> rows = rows();
        if (rows.size() > visibleRows())
            Panels.scrollbar(g, listLeft() + listW() - 16, listTop() + 16, listBottom() - 16, scroll, visibleRows(), rows.size());

        ItemStack hover = ItemStack.EMPTY;
        int visible = visibleRows();
        boolean overflow = rows.size() > visible;
        int rowRight = listLeft() + listW() - (overflow ? 16 : 0);

        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= rows.size()) break;
            AuctionDataPayload.Row row = rows.get(idx);
            int y = listTop() + i * ROW_H;

            if (idx == selected) g.fill(listLeft(), y, rowRight, y + ROW_H, 0x80407090);
            boolean overRow = mouseX >= listLeft() && mouseX < rowRight && mouseY >= y && mouseY < y + ROW_H;
            if (overRow && idx != selected) g.fill(listLeft(), y, rowRight, y + ROW_H, 0x30FFFFFF);

            if (!row.stack().isEmpty()) {
                g.fakeItem(row.stack(), listLeft() + 4, y + 5);
                if (overRow) hover = row.stack();
            }

            // Each price term is drawn and measured on its own line, right-aligned, with its item on hover.
            List<String> costs = rowPrice(row);
            List<AuctionDataPayload.PriceView> terms = showsPrice(row) ? row.price() : List.of();
            int costW = 0;
            for (String cost : costs) costW = Math.max(costW, font.width(cost));
            // The 6-pixel gap is added only when there is a price, so an unpriced row's title gets
            // the full width.
            if (costW > 0) costW += 6;
            for (int p = 0; p < costs.size(); p++) {
                String cost = costs.get(p);
                // Terms sit 11 pixels apart. Two fit in a 26-pixel row: 4 + 11 + 10 = 25.
                int ly = y + 4 + p * 11;
                int cx = rowRight - 4 - font.width(cost);
                g.text(font, cost, cx, ly, 0xFFFFD070);
                // "Offers" has no term behind it, so it gets no item hover.
                if (p < terms.size() && mouseX >= cx && mouseX < rowRight && mouseY >= ly - 1 && mouseY < ly + 10)
                    hover = terms.get(p).template();
            }

            // The name in its rarity colour, with the subtitle or the time left under it.
            g.text(font, rowTitle(row, rowRight - (listLeft() + 24) - 4 - costW),
                    listLeft() + 24, y + 4, 0xFFFFFFFF);
            // A subtitle takes the second line ahead of the timer.
            String note = !row.subtitle().isEmpty() ? row.subtitle()
                    : row.remainingMs() > 0 ? "Ends in " + formatRemaining(remainingOf(row)) : "";
            g.text(font, trim(note, rowRight - (listLeft() + 24) - 4 - costW),
                    listLeft() + 24, y + 15, 0xFFA0A0A0);
        }

        if (rows.isEmpty()) {
            g.centeredText(font, emptyText(), listLeft() + listW() / 2, listTop() + 14, 0xFFAAAAAA);
        }

        if (d.pageCount() > 1) {
            String pageLabel = "Page " + (d.page() + 1) + " / " + d.pageCount();
            // Dodge the page arrows, on the row above the fee note.
            g.text(font, pageLabel, panelRight() - 48 - font.width(pageLabel), buttonY() + 6, 0xFF3A3A3A, false);
        }

        // The detail panel.
        AuctionDataPayload.Row sel = selectedRow();
        Panels.around(g, detailLeft(), listTop(), contentRight(), listBottom());
        if (sel != null) {
            int tx = detailLeft() + 6;
            int ty = listTop() + 6;
            int tw = detailW() - 12;
            // The price block is laid out from the bottom of the panel, so it is measured before the detail is
            // drawn and the two can meet in the middle without either overwriting the other.
            int priceTop = priceBlockTop(sel);

            for (FormattedCharSequence line : font.split(
                    sel.stack().isEmpty() ? Component.literal(sel.title())
                            : Component.literal(sel.title())
                                    .withStyle(MarketTooltip.nameStyle(sel.stack())), tw)) {
                g.text(font, line, tx, ty, 0xFFFFFFFF);
                ty += 10;
            }
            ty += 2;
            for (FormattedCharSequence line : font.split(Component.literal(sel.subtitle()), tw)) {
                g.text(font, line, tx, ty, 0xFFA0A0A0);
                ty += 10;
            }
            ty += 4;

            // The body scrolls between the title rows and the price block.
            int bodyTop = detailBodyTop(sel);
            int bodyBottom = priceTop - 2;
            int bodyRows = Math.max(1, (bodyBottom - bodyTop) / 10);

            List<DetailLine> body = detailBody(sel, tw);
            boolean bodyOverflow = body.size() > bodyRows;
            if (bodyOverflow) {
                // The bar has to come out of the wrap, or a line now one character too wide falls off the panel's
                // right edge and the measurement and the drawing have stopped agreeing.
                body = detailBody(sel, tw - 16);
                bodyOverflow = body.size() > bodyRows;
            }
            // A selection whose item is a different height asks for a scroll this one no longer has.
            detailScroll = Math.max(0, Math.min(detailScroll, body.size() - bodyRows));
            for (int i = 0; i < bodyRows; i++) {
                int idx = detailScroll + i;
                if (idx >= body.size()) break;
                DetailLine line = body.get(idx);
                g.text(font, line.text(), tx, bodyTop + i * 10, line.colour());
            }
            if (bodyOverflow) {
                Panels.scrollbar(g, detailBarX(), bodyTop, bodyBottom, detailScroll, bodyRows, body.size());
            }

            int by = priceTop;
            if (!sel.price().isEmpty()) {
                // One line per price term, trimmed to the panel width.
                for (int i = 0; i < sel.price().size(); i++) {
                    AuctionDataPayload.PriceView view = sel.price().get(i);
                    String line = priceLabel(sel, i) + view.template().getCount() + "x " + view.template().getHoverName().getString();
                    String text = trim(line, tw);
                    g.text(font, text, tx, by, 0xFFFFD070);
                    if (mouseX >= tx && mouseX < tx + font.width(text) && mouseY >= by - 1 && mouseY < by + 10)
                        hover = view.template();
                    by += 10;
                    // Its fine print, under its own item.
                    if (!view.note().isEmpty()) {
                        // Notes are indented 8, so they are trimmed 8 narrower.
                        g.text(font, trim(view.note(), tw - 8), tx + 8, by, 0xFFA0A0A0);
                        by += 10;
                    }
                }
            } else if (sel.kind() == 0 || sel.kind() == 1) {
                g.text(font, "No set price. Offers only.", tx, by, 0xFFFFD070);
                by += 10;
            }

            for (DetailLine line : detailTerms(sel)) {
                g.text(font, line.text(), tx, by, line.colour());
                by += 10;
            }
        } else {
            g.centeredText(font, "Pick a row.", detailLeft() + detailW() / 2, listTop() + 14, 0xFFAAAAAA);
        }

        // The fee note and the live notice share one line in the same place. A live notice wins.
        String notice = ClientAuctionState.liveNotice();
        // A live notice replaces the fee note on the same line.
        if (notice.isEmpty()) {
            drawFeeNote(g, font, contentLeft(), feeNoteY());
        } else {
            g.text(font, trim(notice, contentW()), contentLeft(), feeNoteY(), 0xFF8A2A2A, false);
        }

        // Widgets are drawn after the panels so they sit on top. Tooltips are set after both, so
        // they sit above everything.
        super.extractRenderState(g, mouseX, mouseY, partial);

        // A shelf outranks whatever is under it.
        if (shelfName != null) {
            g.setTooltipForNextFrame(font, Component.literal(shelfName), mouseX, mouseY);
        } else {
            MarketTooltip.show(g, font, hover, mouseX, mouseY);
        }
    }

    /** The fees for listing, buying and offering. Reads the rates off the snapshot rather than baking in
     *  defaults. */
    static void drawFeeNote(GuiGraphicsExtractor g, Font font, int x, int y) {
        AuctionDataPayload d = ClientAuctionState.data;
        if (d == null) return;
        int post = d.postFee();
        int buy = d.buyFee();
        // When both fees match, they are stated once.
        String note = post == buy
                ? "Listing, buying, or making offers costs " + Emeralds.count(post) + "."
                : "Listing costs " + Emeralds.count(post)
                        + ", buying or making an offer costs " + Emeralds.count(buy) + ".";
        g.text(font, note, x, y, 0xFF5A5A5A, false);
    }

    /** A row's name, trimmed to fit, in its rarity colour when it has an item. The styling itself lives in
     *  {@link MarketTooltip#nameStyle}. */
    private Component rowTitle(AuctionDataPayload.Row row, int maxWidth) {
        String text = trim(row.title(), maxWidth);
        if (row.stack().isEmpty()) return Component.literal(text);
        return Component.literal(text).withStyle(MarketTooltip.nameStyle(row.stack()));
    }

    /** Where the price block must start, so it and the detail can be drawn without passing over one another. */
    private int priceBlockTop(AuctionDataPayload.Row sel) {
        // This must add up exactly as the price drawing does: 10 per term, 10 more per note, then
        // 10 per detail term. For example, two terms, one with a note, plus two detail terms gives
        // h = 30 + 20 = 50, so the block starts 56 above listBottom.
        int h = detailTerms(sel).size() * 10;
        // An empty price reserves one line, the one the "No set price" text uses.
        if (sel.price().isEmpty()) h += 10;
        else for (AuctionDataPayload.PriceView v : sel.price()) h += 10 + (v.note().isEmpty() ? 0 : 10);
        return listBottom() - 6 - h;
    }

    /** Whether a row carries a price worth showing in the list: only browse and own listings do. */
    private boolean showsPrice(AuctionDataPayload.Row row) {
        return row.kind() == 0
                || row.kind() == 1;
    }

    /** The price column, one string per term so its width can be measured and its hover found. */
    private List<String> rowPrice(AuctionDataPayload.Row row) {
        if (!showsPrice(row)) return List.of();
        if (row.price().isEmpty()) return List.of("Offers");
        List<String> out = new ArrayList<>(row.price().size());
        for (AuctionDataPayload.PriceView view : row.price()) {
            ItemStack term = view.template();
            out.add(term.getCount() + "x " + term.getHoverName().getString());
        }
        return out;
    }

    /** One visual line of the detail view, carrying its own colour. */
    private record DetailLine(FormattedCharSequence text, int colour) {}

    /** The item's own tooltip lines, without the name, which already heads the panel. */
    private List<DetailLine> detailBody(AuctionDataPayload.Row sel, int width) {
        List<DetailLine> out = new ArrayList<>();
        if (!sel.stack().isEmpty()) {
            // Index 0 is the name; blank lines are skipped.
            List<Component> info = MarketTooltip.lines(sel.stack());
            for (int i = 1; i < info.size(); i++) {
                Component line = info.get(i);
                // Index 0 is skipped because the name already heads the panel.
                if (line.getString().isBlank()) continue;
                for (FormattedCharSequence part : font.split(line, width))
                    out.add(new DetailLine(part, 0xFFCCCCCC));
            }
        }
        return out;
    }

    /** The terms and timers, drawn under the price block.
     *
     *  <p>"Taking offers" is left out on claims, and where "No set price. Offers only." already says it. */
    private List<DetailLine> detailTerms(AuctionDataPayload.Row sel) {
        List<DetailLine> out = new ArrayList<>(3);
        boolean priceBlockSaidIt = sel.price().isEmpty() && (sel.kind() == 0
                || sel.kind() == 1);
        // Claims (kind 4) never say "Taking offers".
        if (sel.offersEnabled() && sel.kind() != 4 && !priceBlockSaidIt)
            out.add(new DetailLine(Component.literal("Taking offers").getVisualOrderText(), 0xFF80C0FF));
        if (sel.offerCount() > 0)
            out.add(new DetailLine(Component.literal(sel.offerCount() + " offer"
                    + (sel.offerCount() == 1 ? "" : "s") + " standing").getVisualOrderText(), 0xFF80C0FF));
        if (sel.remainingMs() > 0)
            out.add(new DetailLine(Component.literal("Ends in " + formatRemaining(remainingOf(sel)))
                    .getVisualOrderText(), 0xFFA0A0A0));
        return out;
    }

    /** The word in front of the price list, which changes with what the row means. */
    private String priceLabel(AuctionDataPayload.Row sel, int index) {
        // Every term after the first is joined with "and ".
        if (index > 0) return "and ";
        return switch (sel.kind()) {
            case 2, 3 -> "For: ";
            case 5, 6 -> "Paid: ";
            default -> "Price: ";
        };
    }

    /** What is left on a row. The payload carries a duration instead of the server's clock, so the client
     *  subtracts the time since it received it. */
    private long remainingOf(AuctionDataPayload.Row row) {
        long elapsed = System.currentTimeMillis() - ClientAuctionState.receivedAtMs;
        // Clamped at zero, so a countdown that runs out between snapshots shows the floor rather
        // than a negative time.
        return Math.max(0L, row.remainingMs() - elapsed);
    }

    private static String formatRemaining(long ms) {
        // Partial minutes are dropped. For example, 90,061,000 ms is 1501 minutes, which is 1 day
        // and 61 minutes, shown as "1d 1h". 3,720,000 ms is 62 minutes, shown as "1h 2m".
        long minutes = ms / 60_000L;
        long days = minutes / 1_440L;
        long hours = (minutes % 1_440L) / 60L;
        if (days > 0) return days + "d " + hours + "h";
        if (hours > 0) return hours + "h " + (minutes % 60L) + "m";
        // Under a minute still reads "1m", never "0m".
        return Math.max(1L, minutes) + "m";
    }

    private String emptyText() {
        AuctionDataPayload d = data();
        // Non-members get this message on every tab.
        if (d != null && !d.member()) return "Join a faction to trade here.";
        return switch (tab) {
            case 1 -> "You have nothing up for sale.";
            case 3 -> "Nothing waiting for you.";
            case 2 -> "No offers either way.";
            default -> "Nothing is for sale right now.";
        };
    }

    private String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        // The ellipsis width is reserved before cutting. The max keeps the width non-negative when
        // maxWidth is narrower than the ellipsis; then only the ellipsis is left.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("\u2026"))) + "\u2026";
    }

    /** Draws the window: a solid fill framed by the corners and edges of the panel texture. */
    private void window(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        RenderPipeline pipe = RenderPipelines.GUI_TEXTURED;
        g.fill(x + C, y + C, x + w - C, y + h - C, 0xFFC6C6C6);
        g.blit(pipe, PANEL, x,         y,         0,   0,   C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y,         172, 0,   C, C, TEX, TEX);
        g.blit(pipe, PANEL, x,         y + h - C, 0,   162, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + h - C, 172, 162, C, C, TEX, TEX);
        // The edges stretch a one-pixel-wide (or one-pixel-tall) strip of the texture across the
        // gap between corners, so the frame fits any window size. The corner offsets 172 and 162
        // are PANEL_W - C and PANEL_H - C, the far corners of the 176 by 166 panel.
        g.blit(pipe, PANEL, x + C, y,         88, 0,   w - C - C, C, 1, C, TEX, TEX);
        g.blit(pipe, PANEL, x + C, y + h - C, 88, 162, w - C - C, C, 1, C, TEX, TEX);
        g.blit(pipe, PANEL, x,         y + C, 0,   83, C, h - C - C, C, 1, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + C, 172, 83, C, h - C - C, C, 1, TEX, TEX);
    }

}
