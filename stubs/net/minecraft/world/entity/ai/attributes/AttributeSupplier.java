// Skeleton of the stand-in for Minecraft's class AttributeSupplier, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    public static class Builder {
    }
}
