// Skeleton of the stand-in for Minecraft's class Minecraft, to be filled from the mod's calls.
package net.minecraft.client;

public class Minecraft {
}
