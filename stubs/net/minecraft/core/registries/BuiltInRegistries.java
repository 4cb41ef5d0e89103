// Skeleton of the stand-in for Minecraft's class BuiltInRegistries, to be filled from the mod's calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
