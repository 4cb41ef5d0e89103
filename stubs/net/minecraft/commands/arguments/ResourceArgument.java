// Skeleton of the stand-in for Minecraft's class ResourceArgument, to be filled from the mod's calls.
package net.minecraft.commands.arguments;

public class ResourceArgument {
}
