// Skeleton of the replacement for the library Pair, to be filled from the mod's calls.
package com.mojang.datafixers.util;

public class Pair<T, U> {
}
