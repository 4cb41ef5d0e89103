// Skeleton of the stand-in for Minecraft's class LevelData, to be filled from the mod's calls.
package net.minecraft.world.level.storage;

public class LevelData {
    public static class RespawnData {
    }
}
