// Skeleton of the stand-in for Minecraft's class GameProfileArgument, to be filled from the mod's calls.
package net.minecraft.commands.arguments;

public class GameProfileArgument {
}
