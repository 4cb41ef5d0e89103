// Skeleton of the replacement for the library IntegerArgumentType, to be filled from the mod's calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
