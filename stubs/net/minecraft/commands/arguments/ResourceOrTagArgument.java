// Skeleton of the stand-in for Minecraft's class ResourceOrTagArgument, to be filled from the mod's calls.
package net.minecraft.commands.arguments;

public class ResourceOrTagArgument {
    public static class Result<T> {
    }
}
