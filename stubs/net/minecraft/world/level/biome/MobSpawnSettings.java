// Skeleton of the stand-in for Minecraft's class MobSpawnSettings, to be filled from the mod's calls.
package net.minecraft.world.level.biome;

public class MobSpawnSettings {
    public static class SpawnerData {
    }
}
