// Skeleton of the stand-in for Minecraft's class SharedSuggestionProvider, to be filled from the mod's calls.
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
