// Skeleton of the stand-in for Minecraft's class Identifier, to be filled from the mod's calls.
package net.minecraft.resources;

public class Identifier {
}
