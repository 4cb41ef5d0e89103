// Skeleton of the stand-in for NeoForge's class ModConfig, to be filled from the mod's calls.
package net.neoforged.fml.config;

public class ModConfig {
    public static class Type<T> {
    }
}
