package com.renrito.exfilcraft.enchant;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;

/**
 * Emerald blocks are cash: nine emeralds each.
 *
 * <p>Amounts are counted in <em>emeralds</em>, never in stacks.</p>
 */
public final class EmeraldBlocks {

    /** One emerald block is worth this many emeralds. */
    public static final int PER_BLOCK = 9;

    /** Change owed but not yet paid out. */
    private static int pendingChange;

    private EmeraldBlocks() {
    }

    /** Whether emerald blocks in the payment slot cover this emerald price. */
    public static boolean paysWithBlocks(ItemCost cost, ItemStack payment) {
        // A null cost never pays.
        return cost != null && paysWithBlocks(cost, payment, cost.count());
    }

    /** As above, against an overridden amount owed. */
    public static boolean paysWithBlocks(ItemCost cost, ItemStack payment, int owed) {
        // True only when blocks are paid against an emerald price. For example, 2 blocks cover any
        // amount up to 18 emeralds.
        if (cost == null || !payment.is(Items.EMERALD_BLOCK)) {
            return false;
        }

        ItemStack price = cost.itemStack();
        return price.is(Items.EMERALD)
                && payment.getCount() * PER_BLOCK >= owed;
    }

    /** Whether a stack is emerald currency — an emerald or an emerald block. */
    public static boolean isCurrency(ItemStack item) {
        return item.is(Items.EMERALD) || item.is(Items.EMERALD_BLOCK);
    }

    /** A stack's value in emeralds — blocks count nine, anything that isn't currency counts zero. */
    public static int valueOf(ItemStack item) {
        if (item.is(Items.EMERALD_BLOCK)) {
            return item.getCount() * PER_BLOCK;
        }
        return item.is(Items.EMERALD) ? item.getCount() : 0;
    }

    /** Blocks needed to cover this many emeralds, rounded up. */
    public static int blocksFor(int emeralds) {
        // Rounded up: 10 emeralds need 2 blocks, and 0 needs 0.
        return Mth.positiveCeilDiv(emeralds, PER_BLOCK);
    }

    /** Emeralds of overshoot when paying with blocks. */
    public static int changeFor(int owed) {
        // For example, owing 10 means 2 blocks worth 18, so 8 emeralds of change. An exact
        // multiple of nine gives 0.
        return blocksFor(owed) * PER_BLOCK - owed;
    }

    /** Adds to the change owed. */
    public static void owe(int emeralds) {
        // One static ledger shared by all callers; it grows until drain empties it.
        pendingChange += emeralds;
    }

    /** Hands over the owed change and zeroes the ledger. */
    public static int drain() {
        int owed = pendingChange;
        pendingChange = 0;
        return owed;
    }
}
