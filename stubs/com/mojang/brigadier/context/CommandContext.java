// Skeleton of the replacement for the library CommandContext, to be filled from the mod's calls.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
