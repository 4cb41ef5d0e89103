// Skeleton of the replacement for the library MapCodec, to be filled from the mod's calls.
package com.mojang.serialization;

public class MapCodec<T> {
}
