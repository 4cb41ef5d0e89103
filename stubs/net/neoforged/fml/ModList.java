// Skeleton of the stand-in for NeoForge's class ModList, to be filled from the mod's calls.
package net.neoforged.fml;

public class ModList {
}
