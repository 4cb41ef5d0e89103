// Skeleton of the replacement for the library CommandDispatcher, to be filled from the mod's calls.
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
