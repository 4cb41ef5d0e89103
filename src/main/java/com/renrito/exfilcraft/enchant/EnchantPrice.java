package com.renrito.exfilcraft.enchant;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import net.minecraft.world.item.ItemStack;

/** Emerald prices for bench work, at a flat rate per enchantment level. */
public final class EnchantPrice {

    private EnchantPrice() {
    }

    /** Levels an unidentified book of the given tier is priced as. */
    private static int expectedLevels(int tier) {
        // Tier 1 is priced as 2 levels and tier 2 as 3. Any other tier, including 0, is priced as
        // 4.
        return switch (tier) {
            case 1 -> 2;
            case 2 -> 3;
            default -> 4;
        };
    }

    /** Price of an unidentified book of the given tier, with the configured discount applied. */
    public static int ofUnidentified(ItemStack base, int tier) {
        // A 25% discount gives a factor of 0.75. Tier 2 at 4 per level then costs 3 * 4 * 0.75 =
        // 9.
        double discount = 1.0 - ExfilCraftConfig.UNIDENTIFIED_BOOK_DISCOUNT_PERCENT.get() / 100.0;
        double cost = expectedLevels(tier)
                * ExfilCraftConfig.BENCH_COST_PER_LEVEL.get() * discount;
        // Never below 1, even with a 100% discount.
        return Math.max(1, (int) Math.round(cost));
    }

    /** Emeralds owed for {@code levelsAdded}; zero when nothing was added. */
    public static int of(ItemStack base, int levelsAdded) {
        if (levelsAdded <= 0) return 0;
        // 3 levels at 5 per level cost 15. Once anything was added, the price is at least 1, even
        // at a zero rate.
        return Math.max(1, (int) Math.round((double) levelsAdded * ExfilCraftConfig.BENCH_COST_PER_LEVEL.get()));
    }
}
