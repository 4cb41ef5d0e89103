// Skeleton of the stand-in for Minecraft's class EnvironmentAttributes, to be filled from the mod's calls.
package net.minecraft.world.attribute;

public class EnvironmentAttributes {
}
