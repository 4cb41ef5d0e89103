// Replacement for the library DataFixerUpper written from this mod's calls: a read-only view of a serialized map.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/** A serialized map: look a value up by key, or stream all entries. */
public interface MapLike<T> {
    @Nullable
    T get(T key);

    @Nullable
    T get(String key);

    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            @Override
            public T get(T key) {
                return map.get(key);
            }

            @Override
            public T get(String key) {
                return get(ops.createString(key));
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike[" + map + "]";
            }
        };
    }

    /** A view over entry pairs; string keys are compared through {@code ops.getStringValue}. */
    static <T> MapLike<T> forEntries(List<Pair<T, T>> entries, DynamicOps<T> ops) {
        return new MapLike<>() {
            @Override
            public T get(T key) {
                for (Pair<T, T> p : entries) {
                    if (Objects.equals(p.getFirst(), key)) return p.getSecond();
                }
                return null;
            }

            @Override
            public T get(String key) {
                for (Pair<T, T> p : entries) {
                    if (key.equals(ops.getStringValue(p.getFirst()).result().orElse(null))) return p.getSecond();
                }
                return null;
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return entries.stream();
            }

            @Override
            public String toString() {
                return "MapLike[" + entries.stream().map(Pair::toString).collect(Collectors.joining(", ")) + "]";
            }
        };
    }
}
