package com.renrito.exfilcraft.util;

/**
 * Tiny plural helper so messages say "1 emerald" vs "17 emeralds" correctly.
 */
public final class Emeralds {

    private Emeralds() {
    }

    /** {@code "1 emerald"} / {@code "17 emeralds"}. */
    public static String count(int amount) {
        // Only exactly 1 is singular; 0 and negatives take the plural, e.g. "0 emeralds".
        return amount + " emerald" + (amount == 1 ? "" : "s");
    }

    /** Just the noun: {@code "emerald"} / {@code "emeralds"}. */
    public static String word(int amount) {
        return amount == 1 ? "emerald" : "emeralds";
    }
}
