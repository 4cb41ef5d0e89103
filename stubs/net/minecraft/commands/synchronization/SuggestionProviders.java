// Skeleton of the stand-in for Minecraft's class SuggestionProviders, to be filled from the mod's calls.
package net.minecraft.commands.synchronization;

public class SuggestionProviders {
}
