// Skeleton of the replacement for the library LiteralArgumentBuilder, to be filled from the mod's calls.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
