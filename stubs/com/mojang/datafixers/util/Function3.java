// Skeleton of the replacement for the library Function3, to be filled from the mod's calls.
package com.mojang.datafixers.util;

public class Function3<T, U, V, W> {
}
