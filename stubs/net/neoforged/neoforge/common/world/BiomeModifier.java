// Skeleton of the stand-in for NeoForge's class BiomeModifier, to be filled from the mod's calls.
package net.neoforged.neoforge.common.world;

public interface BiomeModifier {
}
