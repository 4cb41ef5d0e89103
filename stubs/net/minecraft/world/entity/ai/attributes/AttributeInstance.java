// Skeleton of the stand-in for Minecraft's class AttributeInstance, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
