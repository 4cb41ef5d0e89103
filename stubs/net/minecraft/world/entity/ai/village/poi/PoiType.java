// Skeleton of the stand-in for Minecraft's class PoiType, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiType {
}
