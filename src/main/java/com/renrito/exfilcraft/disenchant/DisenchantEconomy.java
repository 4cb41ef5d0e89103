package com.renrito.exfilcraft.disenchant;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Rules for extracting one enchantment from an enchanted item (not an
 * enchanted book) into a stored enchanted book.
 *
 * <p>Each enchantment on the item can be extracted into its own book, costing
 * {@link #cost(int)} emeralds depending on its level.</p>
 */
public final class DisenchantEconomy {

    /** Emeralds to extract level 1 */
    private static final int COST_L1 = 10;

    /** Emeralds to extract level 2 */
    private static final int COST_L2 = 32;

    /** Emeralds to extract level 3 and above */
    private static final int COST_L3_PLUS = 64;

    private DisenchantEconomy() {
    }

    /** One extractable enchantment and its level. */
    public record Ench(Holder<Enchantment> holder, int level) {
    }

    /** Whether the stack is a non-book item carrying at least one enchantment. */
    public static boolean canDisenchant(ItemStack stack) {
        // Books are refused outright because this tool's own output is an enchanted book; only
        // items with applied enchantments qualify.
        return !stack.isEmpty()
                && !stack.is(Items.ENCHANTED_BOOK)
                && !stack.getEnchantments().isEmpty();
    }

    /** Enchantments in a stable, deterministic order (sorted by registry key). */
    public static List<Ench> enchantments(ItemStack stack) {
        ItemEnchantments comp = stack.getEnchantments();
        List<Ench> out = new ArrayList<>(comp.size());

        for (Holder<Enchantment> h : comp.keySet()) {
            out.add(new Ench(h, comp.getLevel(h)));
        }

        // Sorting by registry id keeps each index tied to the same enchantment across rebuilds, so
        // the menu's paging selection stays stable.
        out.sort(Comparator.comparing(e -> idOf(e.holder())));

        return out;
    }

    /** Emerald cost to extract an enchantment of this level. */
    public static int cost(int level) {
        // Zero and negative levels are priced as level 1. For example, level 5 costs 64, the same
        // as level 3.
        if (level <= 1) {
            return COST_L1;
        }

        if (level == 2) {
            return COST_L2;
        }

        return COST_L3_PLUS;
    }

    /** The enchanted book holding exactly one enchant at its current level. */
    public static ItemStack bookFor(Ench ench) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        // Starting from EMPTY means the book holds exactly one entry, at the level read from the
        // item, unclamped.
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        m.set(ench.holder(), ench.level());
        book.set(DataComponents.STORED_ENCHANTMENTS, m.toImmutable());
        return book;
    }

    private static String idOf(Holder<Enchantment> h) {
        // Holders without a registry key share one id, so the stable sort leaves them in insertion
        // order.
        return h.unwrapKey().map(k -> k.identifier().toString()).orElse("");
    }
}
