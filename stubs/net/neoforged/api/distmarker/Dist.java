// Skeleton of the stand-in for NeoForge's class Dist, to be filled from the mod's calls.
package net.neoforged.api.distmarker;

public class Dist {
}
