// Skeleton of the stand-in for Minecraft's class AttributeModifier, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public static class Operation<T> {
    }
}
