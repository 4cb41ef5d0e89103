package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * The use budget of schematics and reusable templates. Such a stack holds {@link #MAX_USES}
 * charges; each {@linkplain #spendOne spent} charge is stored on the stack via
 * {@link ModDataComponents#SCHEMATIC_USES_SPENT}.
 */
public final class PermitUses {

    /** Charges per template / planner. */
    public static final int MAX_USES = 16;

    private PermitUses() {}

    /** Whether the stack is a schematic or a reusable template, and so carries a spend count. */
    public static boolean holdsUses(ItemStack stack) {
        // An empty stack never carries a spend count, whatever its item.
        return !stack.isEmpty() && (stack.is(ModItems.SCHEMATIC.get()) || stack.is(ModItemTags.REUSABLE_TEMPLATES));
    }

    /** Charges already spent on this template (clamped to {@code [0, MAX_USES]} against tampered data). */
    public static int spent(ItemStack stack) {
        Integer val = stack.get(ModDataComponents.SCHEMATIC_USES_SPENT.get());
        // A missing component counts as nothing spent. Stored values outside 0..16 are pulled back
        // into range.
        return val == null ? 0 : Math.clamp(val, 0, MAX_USES);
    }

    /** Charges remaining on this template. */
    public static int left(ItemStack stack) {
        return MAX_USES - spent(stack);
    }

    /**
     * Spends one charge from a template's stored count.
     *
     * @return {@code true} if the spend was stored; {@code false} if the new spent count would reach
     *     {@link #MAX_USES}, in which case the stack is left untouched.
     */
    public static boolean spendOne(ItemStack stack) {
        int spent = spent(stack) + 1;
        // The spend is refused once it would reach the cap. With 15 already spent, 15 + 1 = 16 >=
        // 16 returns false, so through this method left() never drops below 1.
        if (spent >= MAX_USES) return false;
        stack.set(ModDataComponents.SCHEMATIC_USES_SPENT.get(), spent);
        return true;
    }

    /** Filled width of the durability bar: full at {@code MAX_USES} charges, empty at zero. */
    public static int barWidth(ItemStack stack) {
        // Scales the remaining charges onto a 13-wide bar. For example, 8 left gives 8 * 13 / 16 =
        // 6.5, which rounds to 7.
        return Mth.clamp(Math.round((float) left(stack) * 13.0F / (float) MAX_USES), 0, 13);
    }

    /** Bar colour, green-to-red by charges remaining. */
    public static int barColor(ItemStack stack) {
        float perms = Math.max(0.0F, (float) left(stack) / (float) MAX_USES);
        // The hue runs from 1/3 (green) with every charge left down to 0 (red) with none left.
        return Mth.hsvToRgb(perms / 3.0F, 1.0F, 1.0F);
    }
}
