// Replacement for the library DataFixerUpper written from this mod's calls: writes a value as fields of a map.
package com.mojang.serialization;

/** Adds the fields of {@code input} to a record builder. */
public interface MapEncoder<A> extends Keyable {
    <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    default <T> RecordBuilder<T> compressedBuilder(DynamicOps<T> ops) {
        return ops.mapBuilder();
    }
}
