// Skeleton of the stand-in for Minecraft's class SavedData, to be filled from the mod's calls.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
