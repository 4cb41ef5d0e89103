// Skeleton of the stand-in for NeoForge's class ModifiableBiomeInfo, to be filled from the mod's calls.
package net.neoforged.neoforge.common.world;

public class ModifiableBiomeInfo {
    public static class BiomeInfo {
        public static class Builder {
        }
    }
}
