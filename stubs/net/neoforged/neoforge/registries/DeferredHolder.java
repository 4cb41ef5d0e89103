// Skeleton of the stand-in for NeoForge's class DeferredHolder, to be filled from the mod's calls.
package net.neoforged.neoforge.registries;

public class DeferredHolder<T, U> {
}
