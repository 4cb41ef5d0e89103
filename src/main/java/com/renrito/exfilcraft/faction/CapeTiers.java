package com.renrito.exfilcraft.faction;

/**
 * The point-gated tiers of faction capes and banners. Tier 0 is the base cape every member gets;
 * tiers 1 to {@link #count()} unlock when the player's contributed faction points reach
 * {@link #thresholdFor(int)}.
 */
public final class CapeTiers {

    private CapeTiers() {}

    // Contributed points each tier needs, tier 1 first. The length is the tier count, so adding
    // an entry adds a tier (and needs its cape textures and banner patterns).
    private static final int[] THRESHOLDS = {100, 250, 500, 1000};

    /** Number of tiers above the base cape. */
    public static int count() {
        return THRESHOLDS.length;
    }

    /**
     * Faction points needed for {@code tier}: 0 for the base tier and below, the top tier's
     * threshold above the last tier.
     */
    public static int thresholdFor(int tier) {
        if (tier <= 0) return 0;
        return THRESHOLDS[Math.min(tier, THRESHOLDS.length) - 1];
    }

    /** The tier as a Roman numeral ("I", "IV"); empty for 0 or less. */
    public static String roman(int tier) {
        if (tier <= 0) return "";
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] marks = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder out = new StringBuilder();
        int left = tier;
        for (int i = 0; i < values.length; i++) {
            while (left >= values[i]) {
                out.append(marks[i]);
                left -= values[i];
            }
        }
        return out.toString();
    }
}
