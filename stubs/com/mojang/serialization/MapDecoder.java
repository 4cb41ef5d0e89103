// Replacement for the library DataFixerUpper written from this mod's calls: reads a value from fields of a map.
package com.mojang.serialization;

/** Reads a value out of a map's fields. */
public interface MapDecoder<A> extends Keyable {
    <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);
}
