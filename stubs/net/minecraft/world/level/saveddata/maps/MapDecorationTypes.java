// Skeleton of the stand-in for Minecraft's class MapDecorationTypes, to be filled from the mod's calls.
package net.minecraft.world.level.saveddata.maps;

public class MapDecorationTypes {
}
