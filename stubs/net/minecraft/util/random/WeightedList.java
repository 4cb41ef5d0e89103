// Stand-in for Minecraft's class WeightedList: a list of weighted values with random picking.
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public final class WeightedList<E> {
    private final List<Weighted<E>> items;
    private final int totalWeight;

    private WeightedList(List<Weighted<E>> items) {
        this.items = List.copyOf(items);
        // The int sum has no bound check, so large weights can wrap; Minecraft throws when the
        // total exceeds Integer.MAX_VALUE.
        int total = 0;
        for (Weighted<E> w : items) total += w.weight();
        this.totalWeight = total;
    }

    public static <E> WeightedList<E> of() {
        return new WeightedList<>(List.of());
    }

    public static <E> WeightedList<E> of(E value) {
        return new WeightedList<>(List.of(new Weighted<>(value, 1)));
    }

    @SafeVarargs
    public static <E> WeightedList<E> of(Weighted<E>... items) {
        return new WeightedList<>(List.of(items));
    }

    public static <E> WeightedList<E> of(List<Weighted<E>> items) {
        return new WeightedList<>(items);
    }

    public static <E> Builder<E> builder() {
        return new Builder<>();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<Weighted<E>> unwrap() {
        return items;
    }

    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight <= 0) return Optional.empty();
        int pick = random.nextInt(totalWeight);
        for (Weighted<E> w : items) {
            pick -= w.weight();
            if (pick < 0) return Optional.of(w.value());
        }
        return Optional.empty();
    }

    public E getRandomOrThrow(RandomSource random) {
        return getRandom(random).orElseThrow();
    }

    public boolean contains(E value) {
        return items.stream().anyMatch(w -> w.value().equals(value));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof WeightedList<?> w && items.equals(w.items));
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    public static class Builder<E> {
        private final List<Weighted<E>> items = new ArrayList<>();

        public Builder<E> add(E value) {
            return add(value, 1);
        }

        public Builder<E> add(E value, int weight) {
            items.add(new Weighted<>(value, weight));
            return this;
        }

        public Builder<E> add(Weighted<E> entry) {
            items.add(entry);
            return this;
        }

        public boolean remove(Weighted<E> entry) {
            return items.remove(entry);
        }

        public List<Weighted<E>> getList() {
            return items;
        }

        public WeightedList<E> build() {
            return new WeightedList<>(items);
        }
    }
}
