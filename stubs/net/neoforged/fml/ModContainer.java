// Skeleton of the stand-in for NeoForge's class ModContainer, to be filled from the mod's calls.
package net.neoforged.fml;

public class ModContainer {
}
