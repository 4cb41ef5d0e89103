// Skeleton of the stand-in for NeoForge's class Mod, to be filled from the mod's calls.
package net.neoforged.fml.common;

public @interface Mod {
}
