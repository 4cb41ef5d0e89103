// Skeleton of the stand-in for Minecraft's class Commands, to be filled from the mod's calls.
package net.minecraft.commands;

public class Commands {
}
