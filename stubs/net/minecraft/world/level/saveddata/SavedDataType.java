// Skeleton of the stand-in for Minecraft's class SavedDataType, to be filled from the mod's calls.
package net.minecraft.world.level.saveddata;

public class SavedDataType<T> {
}
