// Skeleton of the stand-in for Minecraft's class AtlasIds, to be filled from the mod's calls.
package net.minecraft.data;

public class AtlasIds {
}
