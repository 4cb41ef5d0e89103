package com.renrito.exfilcraft.schematic.trait;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

/**
 * A trait value defined per tier. It accepts either a single number (same
 * value for every tier) or a list where index {@code i} is tier {@code i+1}
 * (last value carries past the end).
 */
public record Tiered(List<Double> values) {
    /**
     * A one-element list encodes back as a bare number, and longer or empty lists stay lists.
     */
    public static final Codec<Tiered> CODEC = Codec.either(Codec.DOUBLE, Codec.DOUBLE.listOf())
            .xmap(
                    e -> e.map(d -> new Tiered(List.of(d)), Tiered::new),
                    t -> t.values.size() == 1 ? Either.left(t.values.getFirst()) : Either.right(t.values)
            );

    public static Tiered of(double... values) {
        List<Double> list = new ArrayList<>(values.length);
        for (double v : values) list.add(v);
        // The result is unmodifiable.
        return new Tiered(List.copyOf(list));
    }

    /** The trait's value at the given tier (1-based). Empty list -> 0. */
    public double at(int tier) {
        if (values.isEmpty()) return 0.0D;
        // Tiers below 1 read the first value and tiers past the end read the last; with [1, 2, 4],
        // tier 5 yields 4.
        return values.get(Math.clamp(tier - 1, 0, values.size() - 1));
    }

    public int levels() {
        return values.size();
    }
}
