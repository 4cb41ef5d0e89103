// Skeleton of the stand-in for NeoForge's class DeferredItem, to be filled from the mod's calls.
package net.neoforged.neoforge.registries;

public class DeferredItem<T> {
}
