package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.auction.PriceTerm;
import com.renrito.exfilcraft.enchant.BannedEnchantments;
import com.renrito.exfilcraft.enchant.EnchantSlots;
import com.renrito.exfilcraft.item.PermitUses;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Editor for the details of a wanted item: which enchantments the buyer wants,
 * at what level, which trait, and the condition terms.
 *
 * <p>The enchantment list is built from the registry and filtered by what
 * {@link Enchantment#isSupportedItem} allows for the item, with conflicting
 * pairs named inline. The trait half only lists stats that suit the item.
 *
 * <p>The window is drawn from the vanilla anvil panel texture, with fixed
 * corners, stretched edges and a flat interior fill, so it can take any size.
 */
public final class PriceDetailsScreen extends Screen {

    private static final Identifier PANEL =
            Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    private static final int PANEL_W = 176;
    private static final int PANEL_H = 166;
    /** anvil.png is square; blit needs the sheet size stated as well as the region. */
    private static final int TEX = 256;
    /** Corner and border thickness. */
    private static final int C = 4;
    /** Height of one list row. */
    private static final int ROW_H = 20;

    /** One row a value can be picked from; also one trait half. */
    private record Choice(String id, String label) {}

    /** Receives the chosen extras when the editor is confirmed. */
    @FunctionalInterface
    public interface Done { void accept(AuctionActionPayload.Extras e); }

    private final Screen parent;
    private final ItemStack subject;
    private final Done onDone;

    // Enchantments: pickable ones in sorted order, the chosen map keeps pick order.
    private final List<Choice> enchantments = new ArrayList<>();
    private final Map<String, Integer> chosen = new LinkedHashMap<>();
    private final Map<String, Integer> maxLevels = new LinkedHashMap<>();
    /** Holder of every enchantment that can go on this item, needed for conflict checks. */
    private final Map<String, Holder<Enchantment>> holders = new LinkedHashMap<>();
    /** How many enchantment slots the item itself offers; -1 = no limit. */
    private final int baseSlots;
    /** Holds permit uses, so the uses floor is asked for. */
    private final boolean permit;

    // Trait unit: index into these, -1 = no preference.
    private final List<Choice> stats = new ArrayList<>();
    private final List<Choice> conditions = new ArrayList<>();
    /** Index of the constant condition in {@code conditions}, if any. */
    private int constantIndex = -1;
    /** Which stat and condition, -1 for no preference. */
    private int statIndex = -1;
    private int conditionIndex = -1;
    /** Wanted trait tier, 1..3. */
    private int tier = 1;

    // Item-specific qualifiers, as buttons that step around a small set of steps.
    private static final int[] DURABILITY_RUNGS = {0, 25, 50, 75, 100};
    private static final int[] PRIOR_WORK_RUNGS = {-1, 0, 2, 5, 10};
    private static final int[] USES_RUNGS = {0, 4, 8, 12, 16};
    private int durabilityIndex = 0;
    private int priorWorkIndex = 0;
    private int usesIndex = 0;

    private List<Choice> shown = new ArrayList<>();
    private int scroll = 0;
    private EditBox searchField;
    private final String banner;
    private final String schematicCategory;
    private final int schematicTier;

    /** The tier a constant condition settles on. */
    private static final int CONSTANT_TIER = 3;

    public PriceDetailsScreen(Screen parent, ItemStack subject, AuctionActionPayload.Extras start, Done onDone) {
        super(Component.literal("Enchantments & Condition"));
        this.parent = parent;
        // The editor keeps its own copy of the stack.
        this.subject = subject.copy();
        this.onDone = onDone;
        this.banner = start.banner();
        this.schematicCategory = start.schematicCategory();
        this.schematicTier = start.schematicTier();
        // Out-of-range tiers are clamped, so 0 becomes 1 and 7 becomes 3. Without a trait the tier
        // stays 1.
        if (start.hasTrait()) tier = Math.max(1, Math.min(3, start.traitTier()));
        // A value that is not one of the rungs falls back to index 0, which always means "any".
        // For example, a stored 30% durability becomes "any".
        this.durabilityIndex = rungOf(DURABILITY_RUNGS, start.minDurabilityPct());
        this.priorWorkIndex = rungOf(PRIOR_WORK_RUNGS, start.maxPriorWork());
        this.usesIndex = rungOf(USES_RUNGS, start.minUsesLeft());

        // Capacity is measured without the rolled trait; the trait's own slot
        // bonus is added separately in slotCap().
        ItemStack untraited = this.subject.copy();
        // The copy without the rolled trait gives the item's own slot count. The trait's bonus is
        // added back in slotCap() and follows the editor's current pick.
        untraited.remove(ModDataComponents.ROLLED_TRAIT.get());
        this.baseSlots = EnchantSlots.capOf(untraited);
        this.permit = PermitUses.holdsUses(this.subject);

        loadEnchantments();
        for (AuctionActionPayload.Extras.Ench e : start.enchantments()) {
            // Only ids this item can take are restored, and others are dropped without notice. The
            // level is kept as given, not checked against the maximum.
            if (holders.containsKey(e.id())) chosen.put(e.id(), e.level());
        }
        loadTraitHalves(start);
        // This must run after loadTraitHalves, because the cap includes the bonus of the restored
        // trait. Trimming earlier would measure against the item's own slots only.
        trimToCap();
        // The list starts unfiltered; the search field is empty until init restores it.
        shown = new ArrayList<>(enchantments);
    }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Returns without calling onDone, so closing drops every change.
     */
    @Override public void onClose() { this.minecraft.gui.setScreen(parent); }

    /** Lists every enchantment that can go on the item, skipping banned ones and curses. */
    private void loadEnchantments() {
        forEachSupported(subject, (holder, ench) -> {
            if (BannedEnchantments.is(holder)) return;
            if (EnchantSlots.isCurse(holder)) return;
            String id = holder.key().identifier().toString();
            enchantments.add(new Choice(id, Enchantment.getFullname(holder, 1).getString()
                    .replaceAll("\\s+[IVX]+$", "")));
            // The maximum is at least 1, so the click cycle always has one level to stop at.
            maxLevels.put(id, Math.max(1, ench.getMaxLevel()));
            holders.put(id, holder);
        });
        enchantments.sort(Comparator.comparing(Choice::label));
    }

    /** Chosen enchantments that spend a slot (a curse never does). */
    private int usedSlots() {
        int n = 0;
        for (String id : chosen.keySet()) {
            var holder = holders.get(id);
            if (holder != null && EnchantSlots.isCurse(holder)) continue;
            n++;
        }
        return n;
    }

    /** The ceiling the box and the rows share: the item's own plus the trait's bonus. */
    private int slotCap() {
        return baseSlots < 0 ? -1 : baseSlots + traitBonusSlots();
    }

    private int traitBonusSlots() {
        if (statIndex < 0) return 0;
        TraitRolls.StatText t = TraitRolls.statText(stats.get(statIndex).id());
        // The trait's bonus counts as at most one slot, whatever the stat reports. It is read at
        // the effective tier, so a constant condition asks the stat for its tier-0 bonus.
        return t == null ? 0 : Math.min(1, t.bonusSlots(effectiveTier()));
    }

    private int effectiveTier() {
        // A constant condition is measured as tier 0 for slot purposes, even though the button and
        // the payload carry tier 3.
        return conditionIndex >= 0 && conditionIndex == constantIndex ? 0 : tier;
    }

    /** Drops the most recently added enchantments until the chosen set fits the slot cap. */
    private void trimToCap() {
        int cap = slotCap();
        if (cap < 0) return;
        List<String> order = new ArrayList<>(chosen.keySet());
        // The chosen map keeps pick order, so walking it backwards drops the newest picks first.
        // usedSlots() is recounted each step. Example: cap 2 with A, B, C picked removes only C.
        for (int i = order.size() - 1; i >= 0 && usedSlots() > cap; i--) {
            chosen.remove(order.get(i));
        }
    }

    /** Why a row cannot be ticked right now, or null when it can. */
    private String blockedReason(String id) {
        var holder = holders.get(id);
        // Full slots block every row except curses.
        int cap = slotCap();
        boolean free = holder != null && EnchantSlots.isCurse(holder);
        // Once the slots are full, every row that is not a curse is blocked. A cap of 0 means the
        // item takes no enchantments at all.
        if (cap >= 0 && !free && usedSlots() >= cap) {
            return cap == 0 ? "not enchantable" : "no slots left";
        }
        // The slot check comes first; an id without a holder skips only the conflict check.
        if (holder == null) return null;
        for (String other : chosen.keySet()) {
            var h = holders.get(other);
            if (h != null && !Enchantment.areCompatible(holder, h)) {
                return "not with " + labelOf(other);
            }
        }
        return null;
    }

    /**
     * Whether the stack has anything worth detailing: durability, permit uses
     * or at least one supported enchantment.
     */
    public static boolean canRefine(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamageableItem() && stack.getMaxDamage() > 0) return true;
        if (PermitUses.holdsUses(stack)) return true;
        // The array lets the lambda set a flag, since captured locals must be effectively final.
        boolean[] any = {false};
        forEachSupported(stack, (holder, ench) -> {
            if (!BannedEnchantments.is(holder) && !EnchantSlots.isCurse(holder)) any[0] = true;
        });
        return any[0];
    }

    private static int rungOf(int[] rungs, int value) {
        for (int i = 0; i < rungs.length; i++) if (rungs[i] == value) return i;
        return 0;
    }

    private boolean wears() { return subject.isDamageableItem() && subject.getMaxDamage() > 0; }

    /** Calls {@code f} with every enchantment the item accepts. */
    private static void forEachSupported(ItemStack stack,
            BiConsumer<Holder.Reference<Enchantment>, Enchantment> f) {
        var mc = Minecraft.getInstance();
        // With no loaded level nothing is listed. canRefine then depends on durability or permit
        // uses alone.
        if (mc.level == null) return;
        // An enchanted book accepts every enchantment; anything else is asked
        // whether it supports it.
        boolean book = stack.is(Items.ENCHANTED_BOOK);
        mc.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).listElements()
                .forEach(holder -> {
                    Enchantment ench = holder.value();
                    if (book || ench.isSupportedItem(stack)) f.accept(holder, ench);
                });
    }

    /**
     * Reads the trait stats that suit this item and all trait conditions, and
     * restores the starting picks.
     */
    private void loadTraitHalves(AuctionActionPayload.Extras start) {
        for (String id : TraitRolls.statIds()) {
            TraitRolls.StatText t = TraitRolls.statText(id);
            if (t == null || !t.suits(subject)) continue;
            stats.add(new Choice(id, Component.translatable(t.adjective()).getString()));
        }
        for (String id : TraitRolls.conditionIds()) {
            TraitRolls.ConditionText t = TraitRolls.conditionText(id);
            if (t == null) continue;
            String word = Component.translatable(t.adjective()).getString();
            // A condition with an empty adjective is shown as "Always".
            conditions.add(new Choice(id, word.isEmpty() ? "Always" : word));
        }
        stats.sort(Comparator.comparing(Choice::label));
        conditions.sort(Comparator.comparing(Choice::label));
        // "Any" goes first in the stat list.
        if (!stats.isEmpty()) stats.addFirst(new Choice("*", "Any"));
        for (int i = 0; i < conditions.size(); i++) {
            TraitRolls.ConditionText t = TraitRolls.conditionText(conditions.get(i).id());
            // The first constant condition in label order is the one used.
            if (t != null && t.constant()) { constantIndex = i; break; }
        }
        statIndex = indexOf(stats, start.traitStat());
        conditionIndex = indexOf(conditions, start.traitCondition());
        snapToStat();
    }

    /**
     * An unconditional stat is pinned to the constant condition, and a tier the
     * stat does not have moves to the first one it does.
     */
    private void snapToStat() {
        if (statIndex < 0) return;
        TraitRolls.StatText text = TraitRolls.statText(stats.get(statIndex).id());
        if (text == null) { snapToCondition(); return; }
        // constantIndex is -1 when no condition is constant, and then the condition becomes unset.
        if (text.unconditional()) conditionIndex = constantIndex;
        // A tier the stat lacks moves to its lowest tier. Example: a stat with only tiers 2 and 3
        // turns tier 1 into 2.
        if (!text.hasTier(tier)) tier = firstTier(text);
        snapToCondition();
    }

    /** A constant condition takes the top tier when the stat has it. */
    private void snapToCondition() {
        if (conditionIndex < 0 || conditionIndex != constantIndex) return;
        TraitRolls.StatText text = statIndex < 0 ? null : TraitRolls.statText(stats.get(statIndex).id());
        // The stat keeps tier 3 when it has one. With no stat, or no text for it, the tier is
        // forced to 3 as well.
        if (text == null || text.hasTier(CONSTANT_TIER)) tier = CONSTANT_TIER;
    }

    private int firstTier(TraitRolls.StatText text) {
        for (int t = 1; t <= 3; t++) if (text.hasTier(t)) return t;
        // A stat with none of the three tiers keeps the current tier.
        return tier;
    }

    /** Matches by suffix, so an id given without its namespace still finds its entry. */
    private static int indexOf(List<Choice> list, String id) {
        if (id == null || id.isEmpty()) return -1;
        // The first entry in sorted order whose id ends with the given one wins, so "foo" matches
        // "mod:foo", and so would "mod:barfoo".
        for (int i = 0; i < list.size(); i++) if (list.get(i).id().endsWith(id)) return i;
        return -1;
    }

    /**
     * The window keeps 20 pixels of margin on each side and is capped at 520×300.
     */
    private int winW() { return Math.min(width - 40, 520); }
    private int winH() { return Math.min(height - 40, 300); }
    private int winX() { return (width - winW()) / 2; }
    private int winY() { return (height - winH()) / 2; }

    /**
     * Everything from here down is relative to the window: the list takes three
     * fifths of the inner width and the pane the rest.
     */
    private int left() { return winX() + 16; }
    private int right() { return winX() + winW() - 16; }
    /**
     * The list takes three fifths of the inner width. Example: a 520 window has 488 inside, so the
     * list gets 292.
     */
    private int listW() { return (right() - left()) * 3 / 5; }
    private int paneLeft() { return left() + listW() + 12; }
    private int rowRight() {
        // Rows give up 16 pixels to the scrollbar only while the list overflows.
        return left() + listW() - (shown.size() > visibleRows() ? 16 : 0);
    }
    /** The visible scrollbar track's column. */
    private int barX() { return left() + listW() - 16; }
    private boolean draggingBar = false;
    /** Height of one pane text line in pixels. */
    private static final int LINE_H = 10;
    /** One line in the condition pane already wrapped, so the scroll knows how many. */
    private record PaneLine(FormattedCharSequence text, int color) {}
    private static final PaneLine BLANK = new PaneLine(FormattedCharSequence.EMPTY, 0);
    /** Top of the scrollable pane text below the buttons. */
    private int paneTop;
    private int paneScroll = 0;
    private boolean draggingPane = false;
    /** The air between the buttons down the right column. */
    private static final int GAP = 4;
    private int paneBarX() { return right() - 16; }
    private int paneTextW() { return paneBarX() - paneLeft() - 2; }
    /**
     * At least one line is always shown, even when the buttons reach the list bottom.
     */
    private int paneVisibleLines() { return Math.max(1, (listBottom() - paneTop) / LINE_H); }
    private int panelLeft() { return Panels.outerX(left()); }
    private int panelRight() { return right() + 3; }
    private int searchY() { return winY() + 30; }
    /**
     * 18 for the search field plus 7 pixels of spacing.
     */
    private int listTop() { return searchY() + 18 + 4 + 3; }
    private int listBottom() { return winY() + winH() - 34; }
    /**
     * 20 is the row height; at least one row is always shown.
     */
    private int visibleRows() { return Math.max(1, (listBottom() - listTop()) / 20); }

    @Override
    protected void init() { rebuild(); }

    private void rebuild() {
        clearWidgets();
        EditBox old = searchField;
        // The search field spans the list column, keeping its text across rebuilds.
        searchField = Panels.field(font, panelLeft(), searchY(), Panels.outerW(listW()),
                Component.literal("Search"));
        searchField.setMaxLength(32);
        searchField.setHint(Component.literal("Search enchantments"));
        // The old text is set before the responder is attached, so restoring it does not re-run
        // applySearch. The current filter and scroll position survive the rebuild.
        searchField.setValue(old != null ? old.getValue() : "");
        searchField.setResponder(this::applySearch);
        addRenderableWidget(searchField);

        // The trait unit, in the right column beside the picking list.
        int py = listTop();
        int pw = right() - paneLeft();
        Button s = Button.builder(Component.literal("Trait: " + statLabel()), b -> {
            statIndex = cycle(statIndex, stats.size());
            snapToStat();
            // A new stat or tier can shrink the trait's slot bonus, so extra picks are dropped
            // before redrawing.
            trimToCap();
            rebuild();
        }).bounds(paneLeft(), py, pw, 20).build();
        s.active = !stats.isEmpty();
        addRenderableWidget(s);
        // Each button is 20 high with 4 pixels between.
        py += 24;
        Button w = Button.builder(Component.literal("When: " + conditionLabel()), b -> {
            conditionIndex = cycle(conditionIndex, conditions.size());
            snapToCondition();
            trimToCap();
            rebuild();
        }).bounds(paneLeft(), py, pw, 20).build();
        // An unconditional stat is pinned to the constant condition.
        w.active = !unconditionalStat();
        addRenderableWidget(w);
        // The tier only matters for a chosen stat with more than one tier and a
        // condition that is not the constant one.
        py += 24;
        Button t = Button.builder(Component.literal("Tier: " + tier), b -> {
            tier = nextTier();
            trimToCap();
            rebuild();
        }).bounds(paneLeft(), py, pw / 2 - 3, 20).build();
        // The tier is only worth changing for a chosen stat with more than one tier and a
        // non-constant condition.
        t.active = statIndex >= 0 && tierCount() > 1 && (conditionIndex < 0 || conditionIndex != constantIndex);
        addRenderableWidget(t);
        // Clear sits beside the tier and clears both trait halves.
        Button clearTrait = Button.builder(Component.literal("No Trait"), b -> {
            statIndex = -1;
            conditionIndex = -1;
            trimToCap();
            rebuild();
        }).bounds(paneLeft() + pw / 2 + 3, py, pw - pw / 2 - 3, 20).build();
        clearTrait.active = statIndex >= 0 || conditionIndex >= 0;
        addRenderableWidget(clearTrait);

        // Item-specific qualifiers only where they mean something for this item.
        if (wears()) {
            py += 24;
            addRenderableWidget(Button.builder(Component.literal("Condition: " + durabilityLabel()),
                    b -> { durabilityIndex = (durabilityIndex + 1) % DURABILITY_RUNGS.length; rebuild(); })
                    .bounds(paneLeft(), py, pw, 20).build());
            py += 24;
            addRenderableWidget(Button.builder(Component.literal("Repairs: " + priorWorkLabel()),
                    b -> { priorWorkIndex = (priorWorkIndex + 1) % PRIOR_WORK_RUNGS.length; rebuild(); })
                    .bounds(paneLeft(), py, pw, 20).build());
        }
        if (permit) {
            py += 24;
            addRenderableWidget(Button.builder(Component.literal("Uses left: " + usesLabel()),
                    b -> { usesIndex = (usesIndex + 1) % USES_RUNGS.length; rebuild(); })
                    .bounds(paneLeft(), py, pw, 20).build());
        }
        // The pane text starts 6 pixels below the last button. The scroll resets because the
        // button count may have changed.
        paneTop = py + 20 + 6;
        paneScroll = 0;
        // Bottom buttons, placed from the window's bottom edge.
        int by = winY() + winH() - 28;
        // Two equal halves with an 8-pixel gap; Cancel takes the remainder, so odd widths still
        // meet the right edge.
        int bw = (panelRight() - panelLeft() - 8) / 2;
        addRenderableWidget(Button.builder(Component.literal("Use This"), b -> commit())
                .bounds(panelLeft(), by, bw, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(panelLeft() + bw + 8, by, panelRight() - panelLeft() - bw - 8, 20).build());
    }

    private static int cycle(int index, int size) {
        if (size == 0) return -1;
        // Cycles -1, 0, 1, …, size-1, then back to -1. An empty list always yields -1.
        return index + 1 >= size ? -1 : index + 1;      // wraps back to "no preference"
    }

    private String statLabel() {
        if (stats.isEmpty()) return "none suit this";
        return statIndex < 0 ? "none" : stats.get(statIndex).label();
    }

    /** Whether the "Any" stat entry is picked. */
    private boolean anyStat() {
        return statIndex >= 0 && "*".equals(stats.get(statIndex).id());
    }

    /** Whether the selected stat takes no condition. */
    private boolean unconditionalStat() {
        if (statIndex < 0) return false;
        TraitRolls.StatText t = TraitRolls.statText(stats.get(statIndex).id());
        return t != null && t.unconditional();
    }

    /** How many of the 3 rolled tiers the selected stat really has. */
    private int tierCount() {
        if (statIndex < 0) return 3;
        TraitRolls.StatText t = TraitRolls.statText(stats.get(statIndex).id());
        if (t == null) return 3;
        int n = 0;
        for (int i = 1; i <= 3; i++) if (t.hasTier(i)) n++;
        return n;
    }

    /** The next tier this stat can actually roll, skipping the ones it has none of. */
    private int nextTier() {
        TraitRolls.StatText t = statIndex < 0 ? null : TraitRolls.statText(stats.get(statIndex).id());
        for (int i = 1; i <= 3; i++) {
            // Steps 1→2→3→1, skipping tiers the stat lacks. Example: from tier 3, (3-1+1)%3+1 = 1.
            int cand = (tier - 1 + i) % 3 + 1;
            if (t == null || t.hasTier(cand)) return cand;
        }
        return tier;
    }

    private String conditionLabel() { return conditionIndex < 0 ? "any" : conditions.get(conditionIndex).label(); }
    private String durabilityLabel() {
        int p = DURABILITY_RUNGS[durabilityIndex];
        return p == 0 ? "any" : p + "% or better";
    }
    private String priorWorkLabel() {
        int w = PRIOR_WORK_RUNGS[priorWorkIndex];
        return w < 0 ? "any" : w == 0 ? "never repaired" : w + " or fewer";
    }
    private String usesLabel() {
        int u = USES_RUNGS[usesIndex];
        return u == 0 ? "any" : u + " or more";
    }

    private void applySearch(String text) {
        // Matching ignores case and surrounding spaces; a blank search shows everything.
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<Choice> out = new ArrayList<>();
        for (Choice c : enchantments) {
            if (needle.isEmpty() || c.label().toLowerCase(Locale.ROOT).contains(needle)) {
                out.add(c);
            }
        }
        shown = out;
        // Back to the top, since the filtered list may be shorter than the old offset.
        scroll = 0;
    }

    private void commit() {
        List<AuctionActionPayload.Extras.Ench> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : chosen.entrySet()) {
            list.add(new AuctionActionPayload.Extras.Ench(e.getKey(), e.getValue()));
        }
        // The condition and tier are sent only with a stat; without one they go out as "" and 0.
        // Qualifiers that don't apply to this item are sent as their "any" values: 0, -1 and 0.
        boolean trait = statIndex >= 0;
        onDone.accept(new AuctionActionPayload.Extras(
                list,
                trait ? stats.get(statIndex).id() : "",
                trait && conditionIndex >= 0 ? conditions.get(conditionIndex).id() : "",
                trait ? tier : 0,
                wears() ? DURABILITY_RUNGS[durabilityIndex] : 0,
                wears() ? PRIOR_WORK_RUNGS[priorWorkIndex] : -1,
                banner,
                schematicCategory, schematicTier,
                permit ? USES_RUNGS[usesIndex] : 0));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        // Scrollbar hits are tested before row clicks, because the list's bar overlaps the list
        // column.
        if (shown.size() > visibleRows()
                && Panels.overScrollbar(mx, my, barX(), listTop(), listBottom())) {
            draggingBar = true;
            scroll = Panels.scrollAt(my, listTop(), listBottom(), visibleRows(), shown.size());
            return true;
        }
        if (paneLines().size() > paneVisibleLines()
                && Panels.overScrollbar(mx, my, paneBarX(), paneTop, listBottom())) {
            draggingPane = true;
            paneScroll = Panels.scrollAt(my, paneTop, listBottom(), paneVisibleLines(), paneLines().size());
            return true;
        }
        if (mx >= left() && mx < rowRight() && my >= listTop() && my < listBottom()) {
            int row = (int) ((my - listTop()) / 20) + scroll;
            if (row >= 0 && row < shown.size()) {
                Choice c = shown.get(row);
                int max = maxLevels.getOrDefault(c.id(), 1);
                Integer lvl = chosen.get(c.id());
                // A blocked row can't be added, but a row already chosen can always be stepped or
                // cleared. The click is consumed either way.
                if (lvl == null && blockedReason(c.id()) != null) return true;
                if (lvl == null) chosen.put(c.id(), 1);
                else if (lvl >= max) chosen.remove(c.id());      // the one after the top is "off"
                else chosen.put(c.id(), lvl + 1);
                minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingBar) {
            scroll = Panels.scrollAt(event.y(), listTop(), listBottom(), visibleRows(), shown.size());
            return true;
        }
        if (draggingPane) {
            paneScroll = Panels.scrollAt(event.y(), paneTop, listBottom(), paneVisibleLines(), paneLines().size());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        draggingBar = false;
        draggingPane = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double ax, double ay) {
        if (ay == 0) return super.mouseScrolled(mx, my, ax, ay);
        // Over the pane, the wheel scrolls the pane text while it has room to move.
        if (mx >= paneLeft() && my >= paneTop && my < listBottom()) {
            int max = Math.max(0, paneLines().size() - paneVisibleLines());
            if (max > 0) {
                // Each wheel event moves one line, whatever its magnitude, clamped to 0..max.
                paneScroll = Math.max(0, Math.min(paneScroll - (int) Math.signum(ay), max));
                return true;
            }
        }
        int max = Math.max(0, shown.size() - visibleRows());
        if (max > 0) {
            scroll = Math.max(0, Math.min(scroll - (int) Math.signum(ay), max));
            return true;
        }
        return super.mouseScrolled(mx, my, ax, ay);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xB0101010);
        window(g, winX(), winY(), winW(), winH());
        g.text(font, title.getString(), left(), winY() + 12, 0xFF3A3A3A, false);
        // Borders around the search field, the list and the pane, with a
        // scrollbar only while the list overflows.
        Panels.fieldBorder(g, panelLeft(), searchY(), Panels.outerW(listW()));
        Panels.around(g, left(), listTop(), left() + listW(), listBottom());
        if (shown.size() > visibleRows()) {
            Panels.scrollbar(g, barX(), listTop(), listBottom(),
                    scroll, visibleRows(), shown.size());
        }
        Panels.around(g, paneLeft(), listTop(), right(), listBottom());

        int rows = visibleRows();
        for (int i = 0; i < rows; i++) {
            int idx = scroll + i;
            if (idx >= shown.size()) break;
            Choice c = shown.get(idx);
            int y = listTop() + i * 20;
            Integer lvl = chosen.get(c.id());
            // A blocked row shows its reason in place of the hint.
            String blocked = lvl == null ? blockedReason(c.id()) : null;
            if (lvl != null) g.fill(left(), y, rowRight(), y + 20, 0x80407090);
            else if (blocked == null && mouseX >= left() && mouseX < rowRight()
                    && mouseY >= y && mouseY < y + 20) {
                g.fill(left(), y, rowRight(), y + 20, 0x40FFFFFF);
            }
            g.text(font, c.label(), left() + 6, y + 6,
                    lvl != null ? 0xFFFFD070 : blocked != null ? 0xFF6A6A6A : 0xFFFFFFFF);
            // Right side: chosen level over the maximum, the block reason, or a hint.
            String level = lvl != null
                    ? roman(lvl) + " / " + roman(maxLevels.getOrDefault(c.id(), 1)) : blocked != null ? blocked : "click to add";
            // The hint gets the row width left after the label, less 18 pixels: 6 at each end plus
            // 6 between.
            level = trim(level, rowRight() - left() - 18 - font.width(c.label()));
            g.text(font, level, rowRight() - 6 - font.width(level), y + 6,
                    lvl != null ? 0xFFFFD070 : blocked != null ? 0xFF6A6A6A : 0xFF9A9A9A);
        }
        if (shown.isEmpty()) {
            g.centeredText(font, enchantments.isEmpty()
                    ? "Nothing can be enchanted onto that." : "Nothing matches that.", left() + listW() / 2,
                    listTop() + 12, 0xFFAAAAAA);
        }
        // The pane text, wrapped and scrollable, clipped to the pane.
        List<PaneLine> lines = paneLines();
        int paneRows = paneVisibleLines();
        // Picks can shorten the pane text, so the scroll is clamped each frame.
        paneScroll = Math.max(0, Math.min(paneScroll, Math.max(0, lines.size() - paneRows)));
        if (lines.size() > paneRows) {
            Panels.scrollbar(g, paneBarX(), paneTop, listBottom(),
                    paneScroll, paneRows, lines.size());
        }
        // Clips pane text to the pane, so partial or overflowing lines don't spill out.
        g.enableScissor(paneLeft(), paneTop, right(), listBottom());
        for (int i = 0; i < paneRows; i++) {
            int idx = paneScroll + i;
            if (idx >= lines.size()) break;
            g.text(font, lines.get(idx).text(), paneLeft(), paneTop + i * LINE_H,
                    lines.get(idx).color());
        }
        g.disableScissor();
        // The widgets are drawn last, over the window and lists.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** Everything the pane says, already wrapped to spend its whole width. */
    private List<PaneLine> paneLines() {
        int w = paneTextW();
        List<PaneLine> out = new ArrayList<>();
        // This applies only when a stat is picked, its condition left open, and the stat does take
        // a condition.
        if (statIndex >= 0 && conditionIndex < 0 && !unconditionalStat()) {
            wrap(out, "The trait's When is left open, so any of them counts.", w, 0xFFA0A0A0);
            out.add(BLANK);
        }
        if (baseSlots >= 0) {
            int cap = slotCap();
            int used = usedSlots();
            wrap(out, "Enchantment slots: " + used + " of " + cap
                    + (traitBonusSlots() > 0 ? " (the trait adds " + traitBonusSlots() + ")" : ""),
                    w, used >= cap ? 0xFFFFD070 : 0xFFA0A0A0);
            out.add(BLANK);
        }
        wrap(out, summary(), w, 0xFFFFFFFF);
        out.add(BLANK);
        wrap(out, "Levels may be higher than you ask. Enchantments you did not name are not allowed at all.",
                w, 0xFF9A9A9A);
        return out;
    }

    private void wrap(List<PaneLine> out, String text, int width, int color) {
        for (FormattedCharSequence line : font.split(Component.literal(text), width)) {
            out.add(new PaneLine(line, color));
        }
    }

    private String summary() {
        StringBuilder out = new StringBuilder("You want: ");
        String name = subject.getHoverName().getString();
        // Name the item as the wanted trait would, as far as the picks allow.
        if (anyStat()) {
            // The constant condition adds no word before the name.
            String when = conditionIndex >= 0 && conditionIndex != constantIndex
                    ? conditions.get(conditionIndex).label() : "";
            name = (when.isEmpty() ? "" : when + " ") + name
                    + " (Trait: any" + (conditionIndex < 0 ? ", When: any" : "") + ")";
        } else if (statIndex >= 0 && conditionIndex >= 0) {
            RolledTrait trait = new RolledTrait(conditions.get(conditionIndex).id(),
                    stats.get(statIndex).id(), tier);
            String prefix = trait.prefix().getString();
            // A trait with an empty prefix leaves the name unchanged.
            if (!prefix.isEmpty()) name = prefix + " " + name;
        } else if (statIndex >= 0) {
            name = stats.get(statIndex).label() + " " + name + " (When: any)";
        }
        out.append(name);
        if (!chosen.isEmpty()) {
            out.append(" with ");
            boolean first = true;
            for (Map.Entry<String, Integer> e : chosen.entrySet()) {
                if (!first) out.append(", ");
                first = false;
                out.append(labelOf(e.getKey())).append(' ').append(roman(e.getValue()));
            }
        }
        out.append('.');
        // The durability, repair and uses floors, if any are set.
        String floor = new PriceTerm(subject,
                wears() ? DURABILITY_RUNGS[durabilityIndex] : 0,
                wears() ? PRIOR_WORK_RUNGS[priorWorkIndex] : -1,
                permit ? USES_RUNGS[usesIndex] : 0).floorText();
        if (!floor.isEmpty()) out.append(" Condition: ").append(floor).append('.');
        return out.toString();
    }

    private String trim(String text, int maxWidth) {
        // With no room at all, nothing is drawn.
        if (maxWidth <= 0) return "";
        if (font.width(text) <= maxWidth) return text;
        // Space for the ellipsis is reserved, so the cut text plus "…" still fits.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("…"))) + "…";
    }

    private String labelOf(String id) {
        for (Choice c : enchantments) if (c.id().equals(id)) return c.label();
        // Falls back to the raw id when the enchantment is not in the list.
        return id;
    }

    /**
     * Numerals only cover 1 to 5; higher levels print as digits.
     */
    private static String roman(int n) {
        return switch (n) { case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; case 5 -> "V"; default -> String.valueOf(n); };
    }

    /**
     * Draws the anvil panel's frame at any size: fixed corners, edges stretched
     * from a one-pixel strip, and a flat fill for the interior.
     */
    private void window(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        RenderPipeline pipe = RenderPipelines.GUI_TEXTURED;
        // Interior first, inset by the border thickness; the frame is drawn over it.
        g.fill(x + C, y + C, x + w - C, y + h - C, 0xFFC6C6C6);
        // Corners come from the corners of the 176×166 panel region on the 256-pixel sheet.
        g.blit(pipe, PANEL, x, y, 0f, 0f, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y, PANEL_W - C, 0f, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x, y + h - C, 0f, PANEL_H - C, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + h - C, PANEL_W - C, PANEL_H - C, C, C, TEX, TEX);
        // A one-pixel-wide column from the middle of the top edge is stretched across the width.
        g.blit(pipe, PANEL, x + C, y, PANEL_W / 2, 0f, w - 2 * C, C, 1, C, TEX, TEX);
        g.blit(pipe, PANEL, x + C, y + h - C, PANEL_W / 2, PANEL_H - C, w - 2 * C, C, 1, C, TEX, TEX);
        // A one-pixel-tall row from the middle of the side edge is stretched down the height.
        g.blit(pipe, PANEL, x, y + C, 0f, PANEL_H / 2, C, h - 2 * C, C, 1, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + C, PANEL_W - C, PANEL_H / 2, C, h - 2 * C, C, 1, TEX, TEX);
    }
}
