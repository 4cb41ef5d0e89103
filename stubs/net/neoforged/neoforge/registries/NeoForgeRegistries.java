// Skeleton of the stand-in for NeoForge's class NeoForgeRegistries, to be filled from the mod's calls.
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
    public static class Keys {
    }
}
