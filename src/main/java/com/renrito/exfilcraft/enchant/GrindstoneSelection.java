package com.renrito.exfilcraft.enchant;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** Grindstone helpers: over-cap detection and the stripped base form of an item. */
public final class GrindstoneSelection {

    private GrindstoneSelection() {}

    /** True when the item carries more enchantments than its cap allows. */
    public static boolean isRelic(ItemStack stack) {
        int cap = EnchantSlots.capOf(stack);
        // Items that cannot be enchanted (-1) are never relics, and curses do not count toward the
        // cap.
        return cap >= 0 && EnchantSlots.used(stack) > cap;
    }

    /**
     * A copy with all enchantments and the repair cost removed; an enchanted book becomes a
     * plain book.
     */
    public static ItemStack baseForm(ItemStack stack) {
        // Works on a copy; the input stack is left as it was.
        ItemStack out = stack.copy();
        EnchantmentHelper.setEnchantments(out, ItemEnchantments.EMPTY);
        out.set(DataComponents.REPAIR_COST, 0);
        if (out.is(Items.ENCHANTED_BOOK)) {
            // Enchantments are cleared while the item is still an enchanted book, and its other
            // components carry over to the plain book.
            out = out.transmuteCopy(Items.BOOK);
        }
        return out;
    }

    /** True when the stack is non-empty and has enchantments to strip. */
    public static boolean hasAnythingToStrip(ItemStack stack) {
        // Unlike EnchantSlots.used, this counts curses and the stored enchantments of books.
        return !stack.isEmpty() && !EnchantmentHelper.getEnchantmentsForCrafting(stack).isEmpty();
    }
}
