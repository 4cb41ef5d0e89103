// Skeleton of the stand-in for Minecraft's class Attribute, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
