// Skeleton of the stand-in for NeoForge's class SimpleUnbakedStandaloneModel, to be filled from the mod's calls.
package net.neoforged.neoforge.client.model.standalone;

public class SimpleUnbakedStandaloneModel {
}
