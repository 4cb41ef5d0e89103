// Skeleton of the stand-in for Minecraft's class ConversionParams, to be filled from the mod's calls.
package net.minecraft.world.entity;

public class ConversionParams {
    public static class AfterConversion<T> {
    }
}
