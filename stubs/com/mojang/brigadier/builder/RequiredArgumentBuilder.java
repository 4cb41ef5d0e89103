// Skeleton of the replacement for the library RequiredArgumentBuilder, to be filled from the mod's calls.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<T, U> {
}
