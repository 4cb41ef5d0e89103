package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.auction.AuctionRules;
import com.renrito.exfilcraft.auction.PriceVariants;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The shared item-picker window: a grid of the creative tabs across the top, a search box, the items in the
 * selected tab underneath (item icons, hover tooltips, a scrollbar), and a count with Choose / Cancel.
 */
public final class ItemPickerScreen extends Screen {
    /**
     * The anvil sheet is 256x256 (TEX), but only its top-left 176x166 panel is sampled; window()
     * measures its corner and edge offsets from that panel's size.
     */
    private static final Identifier PANEL = Identifier.withDefaultNamespace("textures/gui/container/anvil.png");

    private static final int PANEL_W = 176;
    private static final int PANEL_H = 166;
    private static final int TEX = 256;
    /**
     * Border thickness in pixels: window() cuts C x C corners and C-wide edges.
     */
    private static final int C = 4;
    /**
     * Row height of the item list; hit testing, scrolling and drawing all divide by or step in
     * this value.
     */
    private static final int ROW_H = 20;
    private static final int TAB_SIZE = 20;

    /** The thing that receives the pick: an item id, how many you chose, and the price Extras. */
    @FunctionalInterface
    public interface Picked {
        void accept(String item, int count, AuctionActionPayload.Extras extras);
    }

    /** One tab: its title, its icon, and every item in it. */
    private record Group(String name, ItemStack icon, List<ItemStack> items) {}

    private final Screen parent;
    private final Picked onPick;

    /**
     * Filled only once by buildGroups; "All Items" is always index 0 when anything was built.
     */
    private final List<Group> groups = new ArrayList<>();
    private int group = 0;
    /**
     * The current tab's items after the search filter. Replacing this list must reset selected,
     * because selected indexes into it.
     */
    private List<ItemStack> shown = new ArrayList<>();
    private int selected = -1;
    /**
     * Index in shown of the first visible row, kept between 0 and shown.size() - visibleRows().
     */
    private int scroll = 0;

    private EditBox searchField;
    private EditBox countField;
    private Button confirm;

    public ItemPickerScreen(Screen parent, Picked onPick) {
        super(Component.literal("Choose an Item"));
        this.parent = parent;
        this.onPick = onPick;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    // The window, centred; the list panel and the search box both sit on its left margin.
    private int winW() {
        return Math.min(width - 40, 420);
    }

    private int winH() {
        return Math.min(height - 40, 300);
    }

    private int winX() {
        return (width - winW()) / 2;
    }

    private int winY() {
        return (height - winH()) / 2;
    }

    private int listLeft() {
        return winX() + 16;
    }

    private int listW() {
        return winW() - 32;
    }

    // The fields' outer frame lines up with the list panel.
    private int panelLeft() {
        return Panels.outerX(listLeft());
    }

    private int panelW() {
        return Panels.outerW(listW());
    }

    // The group tabs are a grid wrapped to fit the panel width; the search box sits under however many rows they take.
    private int tabsTop() {
        return winY() + 26;
    }

    private int tabsPerRow() {
        // At least 1, so tabRows() and tabX()/tabY() never divide by zero on a very narrow window.
        return Math.max(1, panelW() / TAB_SIZE);
    }

    private int tabRows() {
        // Ceiling division, with at least one row even when there are no groups. With 20 tabs per
        // row, 15 groups take 1 row and 21 take 2.
        return Math.max(1, (groups.size() + tabsPerRow() - 1) / tabsPerRow());
    }

    private int tabsBottom() {
        return tabsTop() + tabRows() * TAB_SIZE;
    }

    // The search field under the tabs, above the list.
    private static final int GAP = 4;

    private int searchY() {
        return tabsBottom() + GAP;
    }

    private int listTop() {
        return searchY() + 18 + GAP + 3;
    }

    // The list floors out while there is still room for the count stepper and then Choose at the bottom edge.
    private int listBottom() {
        return winY() + winH() - 58;
    }

    // The count field with its - / + steppers, below the list.
    private static final int COUNT_W = 44;

    private int countY() {
        return listBottom() + 3 + GAP;
    }

    private int countRight() {
        // The label x: 18 past the count field's right edge, matching the 18 the field is inset
        // from panelLeft().
        return panelLeft() + 36 + COUNT_W;
    }

    private int rowRight() {
        // Rows stop 16px short while the scrollbar shows. The condition must match the one that
        // draws the bar, or row clicks would land on the bar.
        return listLeft() + listW() - (shown.size() > visibleRows() ? 16 : 0);
    }

    private int visibleRows() {
        // At least 1 row, even when the window is too short for one. For example, a 170px-tall
        // list gives 170 / 20 = 8 rows.
        return Math.max(1, (listBottom() - listTop()) / ROW_H);
    }

    // The x of the scrollbar sitting on the list's right edge.
    private int barX() {
        // Must equal the x that extractRenderState passes to Panels.scrollbar, so clicks hit the
        // bar that is drawn.
        return listLeft() + listW() - 16;
    }

    private boolean draggingBar = false;

    @Override
    protected void init() {
        // init runs again on every resize, and buildGroups appends, so it must run only once. With
        // no player it builds nothing and the next init retries.
        if (groups.isEmpty()) buildGroups();
        // Re-filtering also clears the selection and scroll, so a resize drops the current pick.
        applySearch(searchField != null ? searchField.getValue() : "");
        rebuild();
    }

    private void buildGroups() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // Refresh the creative tab contents for this world's enabled features and registries before reading them.
        try {
            CreativeModeTabs.tryRebuildTabContents(player.level().enabledFeatures(), false, player.level().registryAccess());
        } catch (RuntimeException e) {
            return; // didn't build: leave the picker empty
        }

        Set<String> allSeen = new LinkedHashSet<>();
        List<ItemStack> everything = new ArrayList<>();
        List<Group> tabs = new ArrayList<>();
        for (CreativeModeTab tab : CreativeModeTabs.tabs()) {
            // Only the real item tabs, not the "Hotbar" / "Search" / "Inventory" ones.
            if (tab.getType() != CreativeModeTab.Type.CATEGORY) continue;
            Set<String> seen = new LinkedHashSet<>();
            List<ItemStack> items = new ArrayList<>();
            for (ItemStack stack : tab.getDisplayItems()) {
                if (stack.isEmpty()) continue;
                boolean variant = PriceVariants.hasVariant(stack);
                // Variant stacks keep their components; other stacks are reduced to the bare item,
                // so stacks differing only in components collapse to one entry.
                ItemStack entry = variant ? stack.copy() : new ItemStack(stack.getItem());
                entry.setCount(1);
                // Each item once per tab (price variants keyed separately), skipping what can't be auctioned.
                String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                if (!seen.add(PriceVariants.key(entry, id)) || AuctionRules.blocked(entry)) continue;
                items.add(entry);
                // A separate copy, so the "All Items" entry and the tab's entry are never the same
                // stack. allSeen lists each key once across all tabs.
                if (allSeen.add(PriceVariants.key(entry, id))) everything.add(entry.copy());
            }
            // A tab whose items were all duplicates or blocked gets no button.
            if (!items.isEmpty()) tabs.add(new Group(tab.getDisplayName().getString(), tab.getIconItem(), items));
        }
        // "All Items" first, then the real tabs in their usual order.
        groups.add(new Group("All Items", new ItemStack(Items.COMPASS), everything));
        groups.addAll(tabs);
    }

    private void rebuild() {
        // Read before clearWidgets so the typed search and count survive the rebuild. Without an
        // existing field, the count starts at "1".
        String count = countField != null ? countField.getValue() : "1";
        String search = searchField != null ? searchField.getValue() : "";
        clearWidgets();

        searchField = Panels.field(font, panelLeft(), searchY(), panelW(),
                Component.literal("Search"));
        searchField.setMaxLength(48);
        searchField.setHint(Component.literal("Search " + groupName()));
        searchField.setValue(search);
        searchField.setResponder(this::applySearch);
        addRenderableWidget(searchField);

        countField = Panels.field(font, panelLeft() + 18, countY(),
                COUNT_W, Component.literal("How many"));
        // Four digits keeps the field within the 9999 cap used by stepCount and commit.
        countField.setMaxLength(4);
        Panels.digitsOnly(countField);
        countField.setValue(count.isEmpty() ? "1" : count);
        addRenderableWidget(countField);
        for (Button b : Panels.steppers(panelLeft(), countY(), COUNT_W, this::stepCount)) addRenderableWidget(b);

        int by = winY() + winH() - 28;
        // Cancel takes the remainder, so both buttons always span panelW. For panelW 388: Choose
        // gets (388 - 8) / 2 = 190, and Cancel gets 388 - 190 - 8 = 190.
        int bw = (panelW() - GAP * 2) / 2;
        confirm = Button.builder(Component.literal("Choose"), button -> commit())
                .bounds(panelLeft(), by, bw, 20).build();
        // Choose is enabled only while selected points at an entry that is actually shown.
        confirm.active = selected >= 0 && selected < shown.size();
        addRenderableWidget(confirm);
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(panelLeft() + bw + GAP * 2, by, panelW() - bw - GAP * 2, 20).build());
    }

    private String groupName() {
        // Falls back to "items" for the hint when there are no groups.
        return group >= 0 && group < groups.size() ? groups.get(group).name() : "items";
    }

    private List<ItemStack> current() {
        return group >= 0 && group < groups.size() ? groups.get(group).items() : List.<ItemStack>of();
    }

    private void applySearch(String text) {
        // A null query counts as empty, and an empty query shows the whole tab. Locale.ROOT keeps
        // lower-casing the same in every locale.
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : current()) {
            // Matching is a case-insensitive substring test on the display name.
            if (!needle.isEmpty() && !s.getHoverName().getString().toLowerCase(Locale.ROOT).contains(needle)) continue;
            out.add(s);
        }
        shown = out;
        // shown was replaced, so the old index means nothing: clear it, go back to the top, and
        // disable Choose.
        selected = -1;
        scroll = 0;
        if (confirm != null) confirm.active = false;
    }

    // Picking a tab rebuilds the widgets so the search hint names the new tab.
    private void selectGroup(int next) {
        // Re-clicking the open tab keeps its results and selection and plays no sound.
        if (next == group) return;
        group = next;
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        // Filter first: rebuild sets Choose's state from selected, which applySearch has just
        // reset.
        applySearch(searchField != null ? searchField.getValue() : "");
        rebuild();
    }

    // The stepper: move the count and let the field remain the one place that holds it.
    private void stepCount(int delta) {
        // Clamped to 1..9999. An empty or unparseable field counts as 1, so + on an empty field
        // gives 2, and - on 1 stays at 1.
        countField.setValue(String.valueOf(Math.max(1, Math.min(9999, count() + delta))));
    }

    /**
     * Falls back to 1 when the text doesn't parse, such as an empty field. "0" parses to 0 and is
     * clamped by the callers.
     */
    private int count() {
        try {
            return Integer.parseInt(countField.getValue());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    // Hands the chosen item, count and its price variant to the caller.
    private void commit() {
        if (selected < 0 || selected >= shown.size()) return;
        // Clamped again because the field can still hold 0; "0" is sent as 1.
        int count = Math.max(1, Math.min(count(), 9999));
        ItemStack picked = shown.get(selected);
        Identifier id = BuiltInRegistries.ITEM.getKey(picked.getItem());
        // The id goes out as its "namespace:path" string, together with the Extras for this
        // stack's price variant.
        onPick.accept(id.toString(), count, PriceVariants.of(picked));
    }

    // Tab grid positions.
    private int tabX(int i) {
        // Tab i sits in column i % perRow and row i / perRow. With 19 per row, tab 20 is column 1
        // of row 1.
        return panelLeft() + (i % tabsPerRow()) * TAB_SIZE;
    }

    private int tabY(int i) {
        return tabsTop() + (i / tabsPerRow()) * TAB_SIZE;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        for (int i = 0; i < groups.size(); i++) {
            if (mx >= tabX(i) && mx < tabX(i) + TAB_SIZE && my >= tabY(i) && my < tabY(i) + TAB_SIZE) {
                selectGroup(i);
                return true;
            }
        }
        // The bar reacts only when the list overflows, the same condition that draws it. A press
        // jumps the scroll to that spot and starts a drag.
        if (shown.size() > visibleRows() && Panels.overScrollbar(mx, my, barX(), listTop(), listBottom())) {
            draggingBar = true;
            scroll = Panels.scrollAt(my, listTop(), listBottom(), visibleRows(), shown.size());
            return true;
        }
        if (mx >= listLeft() && mx < rowRight() && my >= listTop() && my < listBottom()) {
            // The visible row under the mouse, plus scroll. A click 45px below listTop with scroll
            // 3 gives row 2 + 3 = 5.
            int row = (int) ((my - listTop()) / ROW_H) + scroll;
            if (row >= 0 && row < shown.size()) {
                selected = row;
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                if (confirm != null) confirm.active = true;
            }
            // A click inside the list is consumed even past the last item, where nothing gets
            // selected.
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    // Follow the mouse with the thumb after its press lands.
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingBar) {
            scroll = Panels.scrollAt(event.y(), listTop(), listBottom(), visibleRows(), shown.size());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends a drag, wherever the mouse is.
        draggingBar = false;
        return super.mouseReleased(event);
    }

    // The wheel walks the same scroll the bar shows.
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // One row per wheel event, whatever its magnitude; a positive sy scrolls up. For 30 items
        // and 8 rows, max is 22. When the list fits, the event goes to super.
        int max = Math.max(0, shown.size() - visibleRows());
        if (max > 0 && sy != 0) {
            scroll = Math.max(0, Math.min(scroll - (int) Math.signum(sy), max));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        g.fill(0, 0, width, height, 0xB0101010);
        window(g, winX(), winY(), winW(), winH());
        g.text(font, title.getString(), winX() + 16, winY() + 12, 0xFF3A3A3A, false);

        // Group tabs.
        ItemStack hover = ItemStack.EMPTY;
        String hoverName = null; // the tooltip you'd want on a tab, not on whatever item happens to be in it.
        for (int i = 0; i < groups.size(); i++) {
            int x = tabX(i), y = tabY(i);
            boolean over = mouseX >= x && mouseX < x + TAB_SIZE && mouseY >= y && mouseY < y + TAB_SIZE;
            // iconSlot returns where the icon goes inside the drawn tab: [x, y].
            int[] floor = Panels.iconSlot(g, x, y, TAB_SIZE, i == group, over);
            g.fakeItem(groups.get(i).icon(), floor[0], floor[1]);
            if (over) hoverName = groups.get(i).name();
        }

        // Field frames.
        Panels.fieldBorder(g, panelLeft(), searchY(), panelW());
        Panels.fieldBorder(g, panelLeft() + 18, countY(), COUNT_W);

        // List panel.
        Panels.around(g, listLeft(), listTop(), listLeft() + listW(), listBottom());
        int rows = visibleRows();
        int rowRight = rowRight();
        if (shown.size() > rows) {
            Panels.scrollbar(g, listLeft() + listW() - 16, listTop(), listBottom(), scroll, rows, shown.size());
        }
        // Only the visible rows are drawn, stopping early when the list ends inside the window.
        for (int i = 0; i < rows; i++) {
            int idx = scroll + i;
            if (idx >= shown.size()) break;
            ItemStack stack = shown.get(idx);
            int y = listTop() + i * ROW_H;
            boolean over = mouseX >= listLeft() && mouseX < rowRight && mouseY >= y && mouseY < y + ROW_H;
            // The selection highlight takes precedence over the hover highlight.
            if (idx == selected) g.fill(listLeft(), y, rowRight, y + ROW_H, 0x80407090);
            else if (over) g.fill(listLeft(), y, rowRight, y + ROW_H, 0x30FFFFFF);
            g.fakeItem(stack, listLeft() + 3, y + 2);
            g.text(font, stack.getStyledHoverName(), listLeft() + 24, y + 6, 0xFFFFFFFF);
            if (over) hover = stack;
        }
        if (shown.isEmpty()) {
            g.centeredText(font, "Nothing matches that.", listLeft() + listW() / 2, listTop() + 10, 0xFFAAAAAA);
        }

        g.text(font, "How many:", countRight() + 6, countY() + 6, 0xFF3A3A3A, false);

        // Widgets draw over the list. Tooltips are set after them so they sit on top, and a tab's
        // name wins over an item tooltip.
        super.extractRenderState(g, mouseX, mouseY, partial);
        if (hoverName != null) g.setTooltipForNextFrame(font, Component.literal(hoverName), mouseX, mouseY);
        else if (!hover.isEmpty()) MarketTooltip.show(g, font, hover, mouseX, mouseY);
    }

    // A 4px window border cut from the anvil texture around a flat fill.
    private void window(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        RenderPipeline pipe = RenderPipelines.GUI_TEXTURED;
        g.fill(x + C, y + C, x + w - C, y + h - C, 0xFFC6C6C6);
        // The four corners, taken C x C from each corner of the 176x166 panel.
        g.blit(pipe, PANEL, x, y, 0, 0, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y, PANEL_W - C, 0, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x, y + h - C, 0, PANEL_H - C, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + h - C, PANEL_W - C, PANEL_H - C, C, C, TEX, TEX);
        // The edges stretch a 1px strip from the middle of the panel: column 88 = 176 / 2 for top
        // and bottom, row 83 = 166 / 2 for the sides.
        g.blit(pipe, PANEL, x + C, y, 88, 0, w - C * 2, C, 1, C, TEX, TEX);
        g.blit(pipe, PANEL, x + C, y + h - C, 88, PANEL_H - C, w - C * 2, C, 1, C, TEX, TEX);
        g.blit(pipe, PANEL, x, y + C, 0, 83, C, h - C * 2, C, 1, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + C, PANEL_W - C, 83, C, h - C * 2, C, 1, TEX, TEX);
    }
}
