// Stand-in for Minecraft's interface DataComponentMap: an immutable set of data components.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;
import org.jetbrains.annotations.Nullable;

public interface DataComponentMap extends Iterable<TypedDataComponent<?>>, DataComponentGetter {
    DataComponentMap EMPTY = new Simple(Map.of());

    Set<DataComponentType<?>> keySet();

    default int size() {
        return keySet().size();
    }

    default boolean isEmpty() {
        return size() == 0;
    }

    default Stream<TypedDataComponent<?>> stream() {
        return java.util.stream.StreamSupport.stream(spliterator(), false);
    }

    static Builder builder() {
        return new Builder();
    }

    static DataComponentMap composite(DataComponentMap base, DataComponentMap overrides) {
        return builder().addAll(base).addAll(overrides).build();
    }

    // A plain map-backed component map; equal by content.
    final class Simple implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> map;

        Simple(Map<DataComponentType<?>, Object> map) {
            this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map));
        }

        @Override
        @Nullable
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) {
            return (T) map.get(type);
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return map.keySet();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Iterator<TypedDataComponent<?>> iterator() {
            java.util.List<TypedDataComponent<?>> out = new java.util.ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Object> e : map.entrySet()) out.add(new TypedDataComponent(e.getKey(), e.getValue()));
            return out.iterator();
        }

        @Override
        public boolean equals(Object o) {
            return this == o || (o instanceof Simple s && map.equals(s.map));
        }

        @Override
        public int hashCode() {
            return map.hashCode();
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        Builder() {
        }

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) map.remove(type);
            else map.put(type, value);
            return this;
        }

        public <T> Builder set(Supplier<? extends DataComponentType<T>> type, @Nullable T value) {
            return set(type.get(), value);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public Builder addAll(DataComponentMap other) {
            for (TypedDataComponent<?> c : other) map.put(c.type(), c.value());
            return this;
        }

        public DataComponentMap build() {
            return map.isEmpty() ? EMPTY : new Simple(map);
        }
    }
}
