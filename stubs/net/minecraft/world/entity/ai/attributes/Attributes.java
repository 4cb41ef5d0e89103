// Skeleton of the stand-in for Minecraft's class Attributes, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
