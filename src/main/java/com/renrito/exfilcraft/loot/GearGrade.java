package com.renrito.exfilcraft.loot;

import net.minecraft.util.RandomSource;

/** Tiers of raid-loot quality. */
public enum GearGrade {
    /** No enchantments. */
    WORN,
    /** At most one enchantment. */
    KITTED,
    /** Enchantments up to the cap. */
    PREPARED,
    /** Enchantments beyond the cap. */
    RELIC;

    /** Number of enchantments for this grade, given the item's usual cap. */
    public int enchantmentsFor(int cap, RandomSource rng) {
        return switch (this) {
            case WORN -> 0;
            // A cap of 0 still yields 0 here.
            case KITTED -> Math.min(1, cap);
            case PREPARED -> cap;
            // With cap 3 this gives 4, or 5 one time in four.
            case RELIC -> cap + 1 + (rng.nextInt(4) == 0 ? 1 : 0);
        };
    }
}
