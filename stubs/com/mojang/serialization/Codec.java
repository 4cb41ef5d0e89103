// Skeleton of the replacement for the library Codec, to be filled from the mod's calls.
package com.mojang.serialization;

public class Codec<T> {
}
