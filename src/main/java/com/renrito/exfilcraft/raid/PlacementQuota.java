package com.renrito.exfilcraft.raid;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-id placement quota ledger: {@link #require} records how many placements an id
 * owes, {@link #place} records each placement as it commits.
 */
public final class PlacementQuota {

    /** id → placements committed so far. */
    private final Map<String, Integer> placed = new HashMap<>();

    /** id → placements still owed (an id with none owed is absent). */
    private final Map<String, Integer> owed = new HashMap<>();

    /** Record that {@code id} owes {@code count} more placements; non-positive counts are ignored. */
    public void require(String id, int count) {
        // Repeated calls add up. Example: require("a", 2) then require("a", 3) owes 5.
        if (count > 0) owed.merge(id, count, Integer::sum);
    }

    /** True while any id still owes placements. */
    public boolean anyOwed() {
        return !owed.isEmpty();
    }

    /** Whether this id still owes placements. */
    public boolean owes(String id) {
        return owed.containsKey(id);
    }

    /** Placements this id has committed so far. */
    public int count(String id) {
        return placed.getOrDefault(id, 0);
    }

    /** Whether {@code id} is at or past its cap ({@code max <= 0} ⇒ none). */
    public boolean full(String id, int max) {
        // A cap of zero or below means unlimited.
        return max > 0 && count(id) >= max;
    }

    /** Owed placements by id. */
    public Map<String, Integer> stillOwed() {
        // Returns an immutable snapshot that later changes do not affect.
        return Map.copyOf(owed);
    }

    /** A placement committed. Settles one owed unit when the id had any; placements with
     *  nothing owed still count. */
    public void place(String id) {
        placed.merge(id, 1, Integer::sum);
        // The entry is removed when it reaches zero, so owed only holds positive counts and
        // anyOwed/owes stay accurate.
        owed.computeIfPresent(id, (k, n) -> n <= 1 ? null : n - 1);
    }
}
