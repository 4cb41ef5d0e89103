// Skeleton of the stand-in for NeoForge's class DeferredBlock, to be filled from the mod's calls.
package net.neoforged.neoforge.registries;

public class DeferredBlock<T> {
}
