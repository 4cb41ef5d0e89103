// Skeleton of the stand-in for Minecraft's class DataComponents, to be filled from the mod's calls.
package net.minecraft.core.component;

public class DataComponents {
}
