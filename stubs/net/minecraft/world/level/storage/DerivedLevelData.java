// Skeleton of the stand-in for Minecraft's class DerivedLevelData, to be filled from the mod's calls.
package net.minecraft.world.level.storage;

public class DerivedLevelData {
}
