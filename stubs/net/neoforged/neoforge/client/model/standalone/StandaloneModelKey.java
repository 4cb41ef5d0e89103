// Skeleton of the stand-in for NeoForge's class StandaloneModelKey, to be filled from the mod's calls.
package net.neoforged.neoforge.client.model.standalone;

public class StandaloneModelKey<T> {
}
