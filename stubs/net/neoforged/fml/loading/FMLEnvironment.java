// Skeleton of the stand-in for NeoForge's class FMLEnvironment, to be filled from the mod's calls.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
