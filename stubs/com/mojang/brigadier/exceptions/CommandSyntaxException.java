// Skeleton of the replacement for the library CommandSyntaxException, to be filled from the mod's calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
